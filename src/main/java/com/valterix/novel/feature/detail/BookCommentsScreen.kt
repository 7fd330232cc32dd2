/*
 * Renders a book's review feed as one composable screen that fetches cursor pages from the
 * repository, shows them in a lazy list, and layers a composer sheet, a replies sheet and several
 * dialogs over it. State lives in remembered MutableState holders, and several holders are passed
 * as objects to action helpers such as submitComment or LikeCommentAction, so those helpers write
 * into the same state the screen reads. Any action that must refresh the feed bumps reloadKey,
 * which restarts the first-page fetch and replaces the list. Each overlay is driven by a nullable
 * target or a flag: setting it shows the overlay and clearing it hides it.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.EmojiEmotions
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.ui.components.CenterToast
import com.valterix.novel.core.ui.components.ErrorView
import com.valterix.novel.core.ui.components.LoadingView
import com.valterix.novel.core.ui.components.LoginRequiredDialog
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Page size for both the first fetch and every cursor page; a response without nextCursor ends
 * paging.
 */
private const val COMMENTS_PAGE_SIZE = 20

/** Inline reply preview cap. */
internal const val COMMENT_REPLY_PREVIEW_SIZE = 4

/**
 * 书评 full-screen sub-page. Cursor-paginated comment feed with a replies sheet, admin moderation,
 * tip / tip-detail dialogs, compose + quote-reply with staged images and an image viewer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BookCommentsScreen(
    bookId: String,
    bookTitle: String,
    bookRepository: BookRepository,
    onBack: () -> Unit,
    isLoggedIn: Boolean = true,
    onGoLogin: () -> Unit = {},
    imageUploader: ImageUploader? = null,
    onMessage: (String) -> Unit = {},
    /**
     * When set, once the reviews load we scroll the matching [BookComment.commentId] into view
     * and flash-highlight it.
     */
    focusCommentId: String? = null,
    modifier: Modifier = Modifier,
) {
    val extended = NovelTheme.extended
    // Scope tied to this composition, so loads, submits, deletes and tips launched on it are
    // cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Feed state is keyed by bookId, so switching books resets the list, cursor, flags and this
    // counter to 0. The counter is kept as a holder because submitComment and the delete and tip
    // helpers receive it.
    val reloadKeyState = remember(bookId) { mutableIntStateOf(0) }
    var reloadKey by reloadKeyState
    var loading by remember(bookId) { mutableStateOf(true) }
    var error by remember(bookId) { mutableStateOf<String?>(null) }
    val commentsState = remember(bookId) { mutableStateOf<List<BookComment>>(emptyList()) }
    var comments by commentsState
    var cursor by remember(bookId) { mutableStateOf<String?>(null) }
    var hasMore by remember(bookId) { mutableStateOf(false) }
    var loadingMore by remember(bookId) { mutableStateOf(false) }

    // The composer, dialog and moderation state that follows is remembered without a key, so it is
    // kept across a bookId change, unlike the feed state above.
    val showComposerState = remember { mutableStateOf(false) }
    var showComposer by showComposerState
    val draftState = remember { mutableStateOf(TextFieldValue("")) }
    var draft by draftState
    val submittingState = remember { mutableStateOf(false) }
    var submitting by submittingState

    // Set only from the first-page response, never from later pages; it decides whether delete
    // handlers are passed to the items and to the replies sheet.
    var canModerate by remember { mutableStateOf(false) }
    val deleteTargetState = remember { mutableStateOf<BookComment?>(null) }
    var deleteTarget by deleteTargetState
    val deletingState = remember { mutableStateOf(false) }
    var deleting by deletingState

    val toastState = remember { mutableStateOf<String?>(null) }
    var toast by toastState
    val composerErrorState = remember { mutableStateOf<String?>(null) }
    var composerError by composerErrorState
    // Action name shown in the login-required dialog; null = dialog hidden.
    val loginPromptState = remember { mutableStateOf<String?>(null) }
    var loginPrompt by loginPromptState

    val tipTargetState = remember { mutableStateOf<BookComment?>(null) }
    var tipTarget by tipTargetState
    // Tip-detail dialog target (tapped tipCount).
    val tipDetailTargetState = remember { mutableStateOf<BookComment?>(null) }
    var tipDetailTarget by tipDetailTargetState

    // Image viewer (empty list = closed).
    val viewerUrisState = remember { mutableStateOf<List<String>>(emptyList()) }
    var viewerUris by viewerUrisState
    val viewerIndexState = remember { mutableIntStateOf(0) }
    var viewerIndex by viewerIndexState

    // Full replies for a root, shown in a bottom sheet.
    val repliesSheetCommentIdState = remember { mutableStateOf<String?>(null) }
    var repliesSheetCommentId by repliesSheetCommentIdState
    // Kept as text because it is bound to the tip dialog's field and parsed only on confirm; it
    // starts at "10" and is never reset here, so the last amount entered is shown next time.
    var tipAmount by remember { mutableStateOf("10") }
    // Blocks a second tip while one is in flight; cleared after the tip helper returns.
    var tipping by remember { mutableStateOf(false) }

    // Quote-reply target (null = top-level new review).
    val replyTargetState = remember { mutableStateOf<BookComment?>(null) }
    var replyTarget by replyTargetState

    // Comment reply-images.
    val imagesState = remember { mutableStateOf<List<ReplyImage>>(emptyList()) }
    var images by imagesState
    val showEmojiPanelState = remember { mutableStateOf(false) }
    var showEmojiPanel by showEmojiPanelState

    // Images are given as a getter and a setter rather than a value, so the controller reads and
    // replaces the current list each time it calls them.
    val attach = rememberAttachImageController({ images }, { images = it }, imageUploader)

    val listState = rememberLazyListState()
    var highlightedCommentId by remember(bookId) { mutableStateOf<String?>(null) }
    // Keyed by bookId and focusCommentId, so each new focus target gets its own single scroll and
    // flash.
    var focusHandled by remember(bookId, focusCommentId) { mutableStateOf(false) }

    // Restarts on a book change or a reloadKey bump and fetches the first page with a null cursor.
    // comments is not cleared first, so during a reload the old list stays on screen instead of
    // the loading view.
    LaunchedEffect(bookId, reloadKey) {
        loading = true
        error = null
        when (val result = bookRepository.getBookComments(bookId, null, COMMENTS_PAGE_SIZE)) {
            is ApiResult.Success -> {
                comments = result.data.items
                cursor = result.data.nextCursor
                // hasMore is derived from the cursor: a response with nextCursor "abc" keeps
                // paging on, while a null nextCursor ends it.
                hasMore = result.data.nextCursor != null
                canModerate = result.data.canModerate
            }
            is ApiResult.Failure -> {
                error = result.error.message
                // The kept list hides the error view, so a failed reload is told in a toast.
                if (comments.isNotEmpty()) toast = result.error.message
            }
        }
        loading = false
    }

    /**
     * Once the reviews load, scroll the [focusCommentId] review into view and flash-highlight it.
     * No-op when absent or the review isn't on the loaded page.
     */
    LaunchedEffect(focusCommentId, comments) {
        // This re-runs whenever the comments list changes, for example after a like or a new page,
        // but scrolls to the target and flashes it only the first time it is found.
        val target = focusCommentId ?: return@LaunchedEffect
        // indexOfFirst gives -1 when the id is not in the loaded pages; the effect then returns
        // and waits for the next comments change, such as loadMore appending the page that holds
        // it.
        val index = comments.indexOfFirst { it.commentId == target }
        if (index < 0 || focusHandled) return@LaunchedEffect
        // Marked before scrolling: if a comments change cancels this run mid-scroll, the rerun
        // sees the flag and returns, and the scroll is not tried again.
        focusHandled = true
        // The item index equals the comment index because the comments are the list's first items,
        // ahead of the load-more item.
        listState.animateScrollToItem(index)
        highlightedCommentId = target
        // A list change during the flash cancels this run, which still ends the flash.
        try { delay(2200) } finally { highlightedCommentId = null }
    }

    // Appends the next page using the saved cursor. The loadingMore check keeps a second call from
    // fetching the same cursor twice, and with hasMore false the call does nothing.
    fun loadMore() {
        if (loadingMore || !hasMore) return
        loadingMore = true
        scope.launch {
            when (val result = bookRepository.getBookComments(bookId, cursor, COMMENTS_PAGE_SIZE)) {
                is ApiResult.Success -> {
                    // On failure the list, cursor and hasMore stay as they were and only a toast
                    // appears, so the same page can be requested again.
                    comments = comments + result.data.items
                    cursor = result.data.nextCursor
                    hasMore = result.data.nextCursor != null
                }
                is ApiResult.Failure -> toast = result.error.message
            }
            loadingMore = false
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            // A blank or whitespace-only title gives the bare heading.
            ScreenBar(title = if (bookTitle.isBlank()) "书评" else "书评 · $bookTitle", onBack = onBack)
            Box(modifier = Modifier.weight(1f)) {
                // Order matters: the loading and error views replace the list only while it is
                // empty, so with a non-empty list a reload or a failed reload keeps the list
                // visible.
                if (loading && comments.isEmpty()) {
                    LoadingView(message = "正在加载书评…")
                } else if (error != null && comments.isEmpty()) {
                    // The error ?: "" fallback is needed because error is a delegated var and
                    // cannot be smart-cast to non-null.
                    ErrorView(message = error ?: "", onRetry = { reloadKey++ })
                } else if (comments.isEmpty()) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            text = "还没有书评，来写第一条吧",
                            color = extended.textLow,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                } else {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // Keyed by commentId, so scroll position and item state follow each
                        // comment across reloads and appends; ids must be unique within the list.
                        // The action objects get state holders rather than values, so they can
                        // change likes, targets and toasts themselves.
                        items(comments, key = { it.commentId }) { comment ->
                            CommentItem(
                                comment = comment,
                                onLike = LikeCommentAction(isLoggedIn, scope, loginPromptState, comment, bookRepository, bookId, commentsState, toastState),
                                onTip = SetTipDetailTarget(comment, tipDetailTargetState),
                                onReply = OpenReplyComposer(isLoggedIn, comment, loginPromptState, replyTargetState, composerErrorState, imagesState, showComposerState),
                                onOpenImage = OpenImageViewer(viewerUrisState, viewerIndexState),
                                onOpenReplies = SetRepliesSheetCommentId(comment, repliesSheetCommentIdState),
                                highlighted = comment.commentId == highlightedCommentId,
                                onDelete = if (canModerate) SetDeleteTarget(comment, deleteTargetState) else null,
                                badgeItems = comment.authorBadgeItems,
                            )
                        }
                        // Trailing item after the comments; its visible flag is always true here
                        // because this branch runs only with a non-empty list.
                        item {
                            CommentLoadMoreSection(
                                visible = comments.isNotEmpty(),
                                loading = loadingMore,
                                hasMore = hasMore,
                                shownCount = comments.size,
                                onLoadMore = { loadMore() },
                                onRefresh = { reloadKey++ },
                            )
                        }
                    }
                }
            }

            // Footer composer trigger.
            Surface(
                modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars.union(WindowInsets.ime)),
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 8.dp,
            ) {
                // The surrounding Surface is padded by the union of navigation-bar and keyboard
                // insets, so this bar sits above whichever of the two is taller.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = NovelDimens.Gutter, vertical = NovelSpacing.S2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Opens the composer for a new top-level review by clearing replyTarget and
                    // composerError, while draft and images from an earlier open are kept.
                    // Logged-out users get the login dialog with this action name instead.
                    Surface(
                        onClick = {
                            if (isLoggedIn) {
                                replyTarget = null
                                composerError = null
                                showComposer = true
                            } else {
                                loginPrompt = "发表书评"
                            }
                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(50),
                        color = extended.bgSurface2,
                    ) {
                        Text(
                            text = "写书评…",
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                            color = extended.textLow,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        }

        // Drawn last in the Box so it sits above the list and footer; onDismiss clears toast, so
        // the same message can be shown again later.
        CenterToast(text = toast, onDismiss = { toast = null })
    }

    // Dismissing the composer is ignored while a submit is running, so the sheet and any error
    // stay until the send finishes.
    if (showComposer) {
        ModalBottomSheet(
            onDismissRequest = {
                if (!submitting) {
                    showComposer = false
                    showEmojiPanel = false
                }
            },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = MaterialTheme.colorScheme.surface,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .imePadding()
                    .padding(horizontal = NovelDimens.Gutter, vertical = NovelSpacing.S3),
            ) {
                val focusRequester = remember { FocusRequester() }
                // Keyed on Unit inside the sheet content, so focus is requested once each time the
                // sheet opens, not on every recomposition.
                LaunchedEffect(Unit) { focusRequester.requestFocus() }

                // The heading names the reply target's nickname, with a generic label when the
                // nickname is null.
                Text(
                    text = replyTarget?.let { "回复 ${it.authorNickname ?: "这条书评"}" } ?: "写书评",
                    color = extended.textHi,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                )
                Spacer(modifier = Modifier.height(NovelSpacing.S2))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 120.dp)
                        .padding(top = NovelSpacing.S1),
                ) {
                    // Placeholder drawn under the empty text field.
                    if (draft.text.isEmpty()) {
                        // The placeholder sits under the field in the Box and disappears once any
                        // character, even a space, is typed.
                        Text(
                            text = if (replyTarget != null) "回复这条书评…" else "说说这本书怎么样（2000 字以内）",
                            color = extended.textDis,
                            style = TextStyle(fontSize = 16.sp, lineHeight = 26.sp),
                        )
                    }
                    // maxLines and minLines bound only the visible height; nothing here limits the
                    // length of the text.
                    BasicTextField(
                        value = draft,
                        onValueChange = { draft = it },
                        modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                        textStyle = TextStyle(color = extended.textHi, fontSize = 16.sp, lineHeight = 26.sp),
                        maxLines = 8,
                        minLines = 4,
                        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                    )
                }

                if (images.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(NovelSpacing.S2))
                    // Removal is by position: filterIndexed drops only the tapped index, so
                    // removing index 1 of [a, b, c] leaves [a, c].
                    ReplyAttachGrid(
                        images = images,
                        onRemove = { index -> images = images.filterIndexed { i, _ -> i != index } },
                        onRetry = { uri -> attach.retry(uri) },
                    )
                }

                // Set by the submit checks below and cleared when the composer is reopened from
                // the footer.
                composerError?.let { message ->
                    Spacer(modifier = Modifier.height(NovelSpacing.S1))
                    Text(
                        text = message,
                        modifier = Modifier.fillMaxWidth(),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = NovelSpacing.S2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Images are only attachable to top-level reviews.
                    if (replyTarget == null) {
                        EditorToolButton(
                            icon = Icons.Outlined.Image,
                            text = "图片",
                            onClick = { attach.launch() },
                        )
                    }
                    // Toggles the emoji panel at the bottom of this column; dismissing the sheet
                    // also hides it.
                    EditorToolButton(
                        icon = Icons.Outlined.EmojiEmotions,
                        text = "表情",
                        onClick = { showEmojiPanel = !showEmojiPanel },
                        active = showEmojiPanel,
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // Enabled with text that is not only whitespace or with at least one image,
                    // and never while submitting; a blank draft with one staged image can still be
                    // sent.
                    val canSubmit = !submitting && (draft.text.isNotBlank() || images.isNotEmpty())
                    // Upload states are checked on click rather than in canSubmit: an image that
                    // is neither uploaded nor failed counts as still uploading, and either case
                    // shows a message instead of sending.
                    Button(
                        onClick = {
                            val stillUploading = images.any { !it.uploaded && !it.failed }
                            val hasFailed = images.any { it.failed }
                            if (stillUploading) {
                                composerError = "图片还在上传，请稍候再发"
                            } else if (hasFailed) {
                                composerError = "有图片上传失败，请重试或先移除"
                            } else {
                                // Captured before launching, so the request uses the reply target
                                // shown at the moment of the tap even if replyTarget changes
                                // during the send.
                                val target = replyTarget
                                // Set before launch so the button disables and the sheet ignores
                                // dismissal at once; nothing on this screen sets it back, and only
                                // submitComment receives its holder.
                                submitting = true
                                scope.launch {
                                    // The text is trimmed before sending. On failure the sheet
                                    // stays open with composerError shown.
                                    submitComment(
                                        bookRepository, bookId, target, onMessage, draftState, imagesState, composerErrorState,
                                        showComposerState, showEmojiPanelState, replyTargetState, reloadKeyState, submittingState,
                                    )
                                }
                            }
                        },
                        enabled = canSubmit,
                        shape = RoundedCornerShape(10.dp),
                        contentPadding = PaddingValues(horizontal = NovelSpacing.S3, vertical = NovelSpacing.S1),
                    ) {
                        Text(
                            text = if (submitting) "发布中…" else "发布",
                            style = MaterialTheme.typography.labelLarge,
                        )
                    }
                }

                if (showEmojiPanel) {
                    // Appends at the end whatever the caret or selection was, then puts the caret
                    // after it: a 3-char draft plus a 2-char emoji gives length 5 and
                    // TextRange(5).
                    EmojiPickerPanel(
                        onPick = { emoji ->
                            val text = draft.text + emoji
                            draft = TextFieldValue(text, TextRange(text.length))
                        },
                        modifier = Modifier.padding(top = NovelSpacing.S1),
                    )
                }
            }
        }
    }

    // The viewer is open while the URI list is non-empty; closing empties the list, and
    // viewerIndex is left for the next open to set.
    if (viewerUris.isNotEmpty()) {
        ImageViewerDialog(
            uris = viewerUris,
            startIndex = viewerIndex,
            onDismiss = { viewerUris = emptyList() },
        )
    }

    // The root is looked up in the current list on each recomposition, so after a reload the sheet
    // gets the fresh comment. If no loaded comment matches, nothing is drawn while the id stays
    // set.
    repliesSheetCommentId?.let { rootId ->
        val root = comments.firstOrNull { it.commentId == rootId }
        if (root != null) {
            // onPublished bumps reloadKey, so a reply posted in the sheet refreshes the feed and,
            // through the lookup above, the root passed here.
            CommentRepliesSheet(
                bookId = bookId,
                comment = root,
                bookRepository = bookRepository,
                onDismiss = { repliesSheetCommentId = null },
                onPublished = { reloadKey++ },
                onMessage = onMessage,
                onDelete = if (canModerate) { { target -> deleteTarget = target } } else null,
            )
        }
    }

    // Drawn after the replies sheet, so a delete started from a reply inside the sheet also opens
    // this dialog. Dismissal is ignored while deleting is true.
    deleteTarget?.let { target ->
        CommentDeleteDialog(
            submitting = deleting,
            onDismiss = { if (!deleting) deleteTarget = null },
            onConfirm = { reason ->
                deleting = true
                scope.launch {
                    // Nothing here clears deleting or deleteTarget after confirm; only the helper
                    // receives their holders, along with the toast and reload holders.
                    deleteCommentAndReload(bookRepository, bookId, target, reason, deletingState, deleteTargetState, toastState, reloadKeyState)
                }
            },
        )
    }

    tipDetailTarget?.let { target ->
        CommentTipDetailDialog(
            bookId = bookId,
            comment = target,
            bookRepository = bookRepository,
            onDismiss = { tipDetailTarget = null },
            onTipClick = {
                tipDetailTarget = null
                if (isLoggedIn) {
                    // The detail dialog is closed first, so at most one of the two tip dialogs is
                    // shown at a time; logged-out users get the login dialog instead.
                    tipTarget = target
                } else {
                    loginPrompt = "打赏书评"
                }
            },
        )
    }

    tipTarget?.let { target ->
        CommentTipDialog(
            comment = target,
            amountText = tipAmount,
            onAmountChange = { tipAmount = it },
            onDismiss = { tipTarget = null },
            onConfirm = {
                // A tip is in flight; a second tap sends nothing.
                if (tipping) return@CommentTipDialog
                val amount = tipAmount.trim().toIntOrNull()
                if (amount != null && amount > 0) {
                    // Input is trimmed and must parse as a positive Int: " 25 " sends 25, while
                    // "0", "-3", "1.5" or a value beyond Int range fails the check and shows the
                    // toast instead.
                    tipping = true
                    scope.launch {
                        // The tip dialog stays open during the call; tipTargetState goes to the
                        // helper, and tipping is cleared once the helper returns.
                        tipCommentAndReload(bookRepository, bookId, target, amount, tipTargetState, toastState, reloadKeyState)
                        tipping = false
                    }
                } else {
                    toast = "请输入正确的积分数量"
                }
            },
        )
    }

    // Shared by every logged-out action above; the action text names what needs a login, and
    // confirm closes the dialog before calling onGoLogin.
    loginPrompt?.let { action ->
        LoginRequiredDialog(
            action = action,
            onDismiss = { loginPrompt = null },
            onConfirm = {
                loginPrompt = null
                onGoLogin()
            },
        )
    }
}
