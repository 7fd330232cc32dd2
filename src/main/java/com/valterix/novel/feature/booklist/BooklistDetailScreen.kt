/*
 * Shows one booklist: a header with favorite, manage and hide actions, a paged list of its books,
 * and a paged list of comments, plus dialogs for the owner's per-book actions, moderation, writing
 * comments and deleting them. Screen state lives in remembered MutableState holders. Network work
 * runs in suspend helpers launched on the composition's scope, and those helpers are handed the
 * holders they may update. A single reload counter drives refreshing: retry, a saved edit and a
 * published reply bump it, and it is also passed to every action helper. The load effect then
 * fetches the header and the first pages again.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.network.BooklistItemDto
import com.valterix.novel.core.network.BooklistSummaryDto
import com.valterix.novel.core.ui.components.BookCoverPlaceholder
import com.valterix.novel.core.ui.components.CenterToast
import com.valterix.novel.core.ui.components.EmptyView
import com.valterix.novel.core.ui.components.ErrorView
import com.valterix.novel.core.ui.components.LoadingView
import com.valterix.novel.core.ui.components.LocalOpenUserProfile
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.detail.CommentItem
import com.valterix.novel.feature.detail.CommentRepliesSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 书单详情（booklist/detail 路由）：书单头（收藏 / 管理 / 隐藏）、书目和评论。
 * [myPublicId] 让作者能删自己的评论；书单主人和版主可删任意评论。
 */
@Composable
fun BooklistDetailScreen(
    booklistId: String,
    source: String,
    booklistRepository: BooklistRepository,
    onBack: () -> Unit,
    onOpenBook: (String) -> Unit,
    modifier: Modifier = Modifier,
    myPublicId: String? = null,
) {
    val repository = booklistRepository
    val scope = rememberCoroutineScope()
    val openUserProfile = LocalOpenUserProfile.current
    // State keyed on booklistId is recreated empty when this screen is reused for another list, so
    // no header, page or cursor of the old list carries over. The dialog and notice state further
    // down is unkeyed and survives such a switch.
    val detail = remember(booklistId) { mutableStateOf<BooklistSummaryDto?>(null) }
    val loadError = remember(booklistId) { mutableStateOf<String?>(null) }
    // Only its changes matter: it is read solely as a key of the load effect, so bumping it is how
    // the same list gets fetched again.
    val reload = remember(booklistId) { mutableStateOf(0) }
    val notice = remember { mutableStateOf<String?>(null) }

    val items = remember(booklistId) { mutableStateOf<List<BooklistItemDto>>(emptyList()) }
    // Holds the nextCursor of the last page fetched; itemHasMore mirrors whether it is non-null
    // and decides whether the load-more row appears.
    val itemCursor = remember(booklistId) { mutableStateOf<String?>(null) }
    val itemHasMore = remember(booklistId) { mutableStateOf(false) }
    val loadingMoreItems = remember(booklistId) { mutableStateOf(false) }
    // Comments page the same way as books, with their own cursor, more-flag and loading flag.
    val comments = remember(booklistId) { mutableStateOf<List<BookComment>>(emptyList()) }
    val commentCursor = remember(booklistId) { mutableStateOf<String?>(null) }
    val commentHasMore = remember(booklistId) { mutableStateOf(false) }
    val loadingMoreComments = remember(booklistId) { mutableStateOf(false) }

    // Owner's entry actions.
    val entryMenu = remember { mutableStateOf<BooklistItemDto?>(null) }
    // One busy flag is shared by remove, move and reason-save, so while any of them runs, the
    // buttons of all three are disabled.
    val entryBusy = remember { mutableStateOf(false) }
    val moveEntry = remember { mutableStateOf<BooklistItemDto?>(null) }
    // A non-null entry here opens the reason editor, which edits reasonDraft rather than the entry
    // itself.
    val reasonTarget = remember { mutableStateOf<BooklistItemDto?>(null) }
    val reasonDraft = remember { mutableStateOf("") }
    val manageOpen = remember { mutableStateOf(false) }
    // Moderator's hide / show.
    val moderateOpen = remember { mutableStateOf(false) }
    val moderateReason = remember { mutableStateOf("") }
    val moderateBusy = remember { mutableStateOf(false) }
    // Comments.
    val replyTarget = remember { mutableStateOf<BookComment?>(null) }
    val composerOpen = remember { mutableStateOf(false) }
    val commentDraft = remember { mutableStateOf("") }
    val commentSubmitting = remember { mutableStateOf(false) }
    val commentError = remember { mutableStateOf<String?>(null) }
    // Holds an id rather than the comment, so the replies sheet looks the comment up in the
    // current list each time and picks up reloaded data.
    val repliesOfId = remember { mutableStateOf<String?>(null) }
    val pendingDelete = remember { mutableStateOf<BookComment?>(null) }
    val deleteReason = remember { mutableStateOf("") }
    val deleteBusy = remember { mutableStateOf(false) }
    val deleteError = remember { mutableStateOf<String?>(null) }

    // Runs on first show, on a switch to another list and on every reload bump. The three requests
    // run one after another. A failed header only records loadError and keeps any header already
    // shown. Failed book or comment pages are dropped silently and leave the previous lists in
    // place. A successful page replaces the whole list with the first page, so anything loaded
    // through load-more is discarded on each reload.
    LaunchedEffect(booklistId, reload.value) {
        when (val head = repository.detail(booklistId)) {
            is ApiResult.Success -> {
                detail.value = head.data
                loadError.value = null
            }
            is ApiResult.Failure -> loadError.value = head.error.message
        }
        // A page with a non-null nextCursor sets the more-flag and shows the load-more row; a null
        // cursor hides it.
        repository.items(booklistId, null, DETAIL_PAGE_SIZE).getOrNull()?.let {
            items.value = it.items
            itemCursor.value = it.nextCursor
            itemHasMore.value = it.nextCursor != null
        }
        repository.comments(booklistId, null, DETAIL_PAGE_SIZE).getOrNull()?.let {
            comments.value = it.items
            commentCursor.value = it.nextCursor
            commentHasMore.value = it.nextCursor != null
        }
    }

    // Starts at the index stored in booklistScrollIndex for this id, or at the top when none is
    // stored. The effect below feeds each change of the first visible index to
    // ScrollIndexCollector for the same id.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = booklistScrollIndex[booklistId] ?: 0)
    LaunchedEffect(booklistId, listState) {
        snapshotFlow { listState.firstVisibleItemIndex }.collect(ScrollIndexCollector(booklistId))
    }

    // This local is read once per composition. Smart casts work on it after a null check, which
    // they would not on the delegated detail.value, so the blocks below can use it as non-null.
    val head = detail.value
    // Requires a loaded header. Owners and moderators may delete any comment; everyone else may
    // delete only comments whose author id matches myPublicId. Example: with myPublicId null, on a
    // list neither owned nor moderated, every comment returns false and gets no delete action.
    fun canDeleteComment(comment: BookComment): Boolean =
        head != null && (head.ownedByMe || head.canModerate || (myPublicId != null && comment.authorPublicId == myPublicId))

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { ScreenBar(title = head?.title ?: "书单", onBack = onBack) },
        bottomBar = {
            if (head != null) {
                Surface(color = MaterialTheme.colorScheme.surface) {
                    Text(
                        text = "写评论…",
                        color = NovelTheme.extended.textLow,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Clearing the target makes the composer post a top-level comment
                                // instead of a reply left over from an earlier reply tap.
                                replyTarget.value = null
                                composerOpen.value = true
                            }
                            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
                    )
                }
            }
        },
    ) { inner ->
        Box(modifier = Modifier.fillMaxSize().padding(inner)) {
            // The error view appears only while no header has been loaded. Once a header is shown,
            // a failed reload leaves it on screen and its error is not displayed. Retry bumps the
            // reload counter.
            when {
                head == null && loadError.value != null ->
                    ErrorView(message = loadError.value ?: "加载失败", onRetry = { reload.value++ })
                head == null -> LoadingView()
                else -> LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                    item(key = "head") {
                        BooklistHead(
                            head = head,
                            onOpenOwner = { openUserProfile(head.owner.publicId) },
                            onToggleFavorite = { scope.launch { toggleBooklistFavorite(head, repository, booklistId, reload, notice) } },
                            onManage = { manageOpen.value = true },
                            onModerate = { moderateOpen.value = true },
                        )
                    }
                    // The count comes from the header, not from the number of loaded rows, so it
                    // can exceed the rows shown until every page is loaded.
                    item(key = "items_title") { SectionLabel("书目 ${head.itemCount}") }
                    if (items.value.isEmpty()) {
                        item(key = "items_empty") {
                            // The hint about adding books is shown only to the owner.
                            EmptyView("书单里还没有书", Modifier.fillMaxWidth(), if (head.ownedByMe) "在书籍页点「加入书单」" else null)
                        }
                    }
                    // Lazy list keys must be unique, so a bookId may appear only once in the list;
                    // the "book-" and "comment-" prefixes keep book keys and comment keys from
                    // clashing.
                    items(items.value, key = { "book-${it.bookId}" }) { entry ->
                        val ownerMenu: (() -> Unit)? = if (detail.value?.ownedByMe == true) EntryMenuAction(entry, entryMenu) else null
                        // The menu action exists only for the owner; the entry dialog below opens
                        // whenever entryMenu holds an entry.
                        BooklistEntryRow(entry, OpenBookAction(onOpenBook, entry), ownerMenu)
                    }
                    if (itemHasMore.value) {
                        item(key = "items_more") {
                            // The cursor, the loading and more flags, the target list and notice
                            // all go to loadMoreItemsInScope; the button stays disabled while
                            // loadingMoreItems is set.
                            MoreButton(loadingMoreItems.value) {
                                scope.loadMoreItemsInScope(
                                    scope, itemCursor, loadingMoreItems, repository, booklistId, items, itemHasMore, notice,
                                )
                            }
                        }
                    }
                    item(key = "comments_title") { SectionLabel("评论") }
                    if (comments.value.isEmpty()) {
                        item(key = "comments_empty") {
                            EmptyView("还没有评论", Modifier.fillMaxWidth(), "在下面说点什么")
                        }
                    }
                    // Like, tip and open-image use no-op actions on this screen. Reply is wired to
                    // replyTarget and composerOpen. The delete action is passed only where
                    // canDeleteComment allows it, and null otherwise.
                    items(comments.value, key = { "comment-${it.commentId}" }) { comment ->
                        CommentItem(
                            comment,
                            NoOpLikeAction,
                            NoOpTipAction,
                            ReplyTargetAction(comment, replyTarget, composerOpen),
                            NoOpOpenImageAction,
                            ToggleRepliesAction(comment, repliesOfId),
                            false,
                            if (canDeleteComment(comment)) PendingDeleteAction(comment, pendingDelete) else null,
                            false,
                            false,
                            comment.authorBadgeItems,
                        )
                    }
                    if (commentHasMore.value) {
                        item(key = "comments_more") {
                            MoreButton(loadingMoreComments.value) {
                                // Mirrors the book paging, using the comment cursor and comment
                                // flags.
                                scope.loadMoreCommentsInScope(
                                    scope, commentCursor, loadingMoreComments, repository, booklistId, comments, commentHasMore, notice,
                                )
                            }
                        }
                    }
                    item(key = "bottom_gap") { Spacer(Modifier.height(NovelSpacing.lg)) }
                }
            }
            // Drawn last in the Box, so the toast floats over the list as well as over the loading
            // and error views; dismissing it clears notice.
            CenterToast(text = notice.value, onDismiss = { notice.value = null })
        }
    }

    // Owner's menu for one entry.
    entryMenu.value?.let { entry ->
        AlertDialog(
            onDismissRequest = { entryMenu.value = null },
            title = { Text("《${entry.title}》", maxLines = 1, overflow = TextOverflow.Ellipsis) },
            text = {
                Column {
                    // Fills the draft from the entry's reason, or with empty text when it has
                    // none, before opening the reason dialog; the menu closes so only one dialog
                    // is up at a time.
                    DropdownMenuItem(
                        text = { Text("编辑推荐语") },
                        onClick = {
                            reasonDraft.value = entry.reason.orEmpty()
                            reasonTarget.value = entry
                            entryMenu.value = null
                        },
                    )
                    DropdownMenuItem(
                        text = { Text("移动到其他书单") },
                        onClick = {
                            moveEntry.value = entry
                            entryMenu.value = null
                        },
                    )
                    // entryBusy is set before the coroutine starts, so the item is disabled at
                    // once and a quick second tap cannot start a second removal.
                    DropdownMenuItem(
                        text = { Text("移出书单", color = MaterialTheme.colorScheme.error) },
                        enabled = !entryBusy.value,
                        onClick = {
                            entryBusy.value = true
                            scope.launch { removeBookFromBooklist(repository, booklistId, entry, entryBusy, entryMenu, reload, notice) }
                        },
                    )
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { entryMenu.value = null }) { Text("取消") } },
        )
    }

    // Pick the booklist to move an entry to.
    moveEntry.value?.let { entry ->
        val targets = remember(entry) { mutableStateOf<List<BooklistSummaryDto>?>(null) }
        LaunchedEffect(entry) {
            // Fetches only the first page, at most 50, of my booklists and drops the current one
            // from it. A failed request yields an empty list and reads the same as having no other
            // list; null remains the loading marker until the request returns. Keying on entry
            // fetches again when a different entry is picked.
            targets.value = repository.mine(null, 50).getOrNull()?.items.orEmpty().filter { it.booklistId != booklistId }
        }
        AlertDialog(
            onDismissRequest = { moveEntry.value = null },
            title = { Text("把《${entry.title}》移到", maxLines = 1, overflow = TextOverflow.Ellipsis) },
            text = {
                val list = targets.value
                when {
                    list == null -> LoadingView(indicatorSize = 32.dp)
                    list.isEmpty() -> Text("没有其他书单可移动", color = NovelTheme.extended.textMid)
                    else -> LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                        items(list, key = { it.booklistId }) { target ->
                            Text(
                                text = target.title,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable(enabled = !entryBusy.value) {
                                        // Uses the same shared busy flag as the menu, so tapping
                                        // another target while a move runs does nothing.
                                        entryBusy.value = true
                                        scope.launch {
                                            moveBookInBooklist(repository, booklistId, target, entry, entryBusy, moveEntry, reload, notice)
                                        }
                                    }
                                    .padding(vertical = NovelSpacing.s3),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            HorizontalDivider(color = NovelTheme.extended.divider)
                        }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { moveEntry.value = null }) { Text("取消") } },
        )
    }

    if (manageOpen.value && head != null) {
        // Needs a loaded header to edit. Saving closes the dialog and bumps reload, so the header
        // shows the saved values.
        BooklistEditDialog(
            heading = "管理书单",
            existing = head,
            repository = repository,
            onSaved = {
                manageOpen.value = false
                reload.value++
            },
            onDismiss = { manageOpen.value = false },
        )
    }

    reasonTarget.value?.let { entry ->
        AlertDialog(
            onDismissRequest = { reasonTarget.value = null },
            title = { Text("推荐语 ·《${entry.title}》", maxLines = 1, overflow = TextOverflow.Ellipsis) },
            text = {
                OutlinedTextField(
                    value = reasonDraft.value,
                    onValueChange = { reasonDraft.value = it },
                    placeholder = { Text("为什么推荐这本书（可不填）") },
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
            confirmButton = {
                TextButton(
                    enabled = !entryBusy.value,
                    onClick = {
                        entryBusy.value = true
                        scope.launch {
                            updateBookReason(repository, booklistId, entry, reasonDraft, entryBusy, reasonTarget, reload, notice)
                        }
                    },
                ) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = { reasonTarget.value = null }) { Text("取消") } },
        )
    }

    if (moderateOpen.value && head != null) {
        // head.hidden is the state before the change. A hidden list is offered for restore and a
        // visible one for hiding, and that same current value is passed to setBooklistVisibility.
        AlertDialog(
            onDismissRequest = { moderateOpen.value = false },
            title = { Text(if (head.hidden) "恢复公开这个书单？" else "隐藏这个书单？") },
            text = {
                OutlinedTextField(
                    value = moderateReason.value,
                    onValueChange = { moderateReason.value = it },
                    placeholder = { Text("处理说明（可不填，会通知书单主人）") },
                    modifier = Modifier.fillMaxWidth(),
                )
            },
            confirmButton = {
                TextButton(
                    enabled = !moderateBusy.value,
                    onClick = {
                        moderateBusy.value = true
                        scope.launch {
                            setBooklistVisibility(repository, booklistId, head.hidden, moderateReason, moderateBusy, moderateOpen, reload, notice)
                        }
                    },
                ) { Text(if (head.hidden) "恢复公开" else "隐藏") }
            },
            dismissButton = { TextButton(onClick = { moderateOpen.value = false }) { Text("取消") } },
        )
    }

    // A null replyTarget means a top-level comment. Otherwise the title addresses that comment's
    // author, with a fallback name when the nickname is null. Tapping outside the dialog is
    // ignored while a post is in flight.
    if (composerOpen.value) {
        val target = replyTarget.value
        AlertDialog(
            onDismissRequest = { if (!commentSubmitting.value) composerOpen.value = false },
            title = { Text(if (target != null) "回复 @${target.authorNickname ?: "匿名"}" else "写评论") },
            text = {
                Column {
                    OutlinedTextField(
                        value = commentDraft.value,
                        onValueChange = { commentDraft.value = it },
                        placeholder = { Text("说点什么…") },
                        minLines = 3,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    commentError.value?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = commentDraft.value.isNotBlank() && !commentSubmitting.value,
                    onClick = {
                        commentSubmitting.value = true
                        commentError.value = null
                        val text = commentDraft.value
                        scope.launch {
                            // The text is captured before launch, so edits typed while sending do
                            // not change what is posted. Clearing the draft afterwards depends on
                            // postBooklistComment leaving commentError null when the post
                            // succeeds.
                            postBooklistComment(
                                repository, booklistId, text, replyTarget, commentSubmitting, composerOpen, reload, commentError,
                            )
                            // The draft is kept for another try when the comment did not go out.
                            if (commentError.value == null) commentDraft.value = ""
                        }
                    },
                ) { Text(if (commentSubmitting.value) "发送中…" else "发送") }
            },
            dismissButton = { TextButton(onClick = { composerOpen.value = false }) { Text("取消") } },
        )
    }

    // The sheet shows only while the chosen id is still among the loaded comments; if a reload
    // leaves that comment off the first page, the sheet disappears. Each reply passes
    // canDeleteComment before it reaches the delete dialog. New replies are posted with their
    // parent's id.
    repliesOfId.value?.let { id ->
        comments.value.firstOrNull { it.commentId == id }?.let { comment ->
            CommentRepliesSheet(
                comment = comment,
                onDismiss = { repliesOfId.value = null },
                onPublished = { reload.value++ },
                onMessage = { notice.value = it },
                onDelete = if (head != null && (head.ownedByMe || head.canModerate || myPublicId != null)) {
                    { reply -> if (canDeleteComment(reply)) pendingDelete.value = reply }
                } else null,
                onSubmit = { parentId, content -> repository.postComment(booklistId, content, parentId) },
            )
        }
    }

    pendingDelete.value?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text("删除这条评论？") },
            text = {
                Column {
                    // Only owners and moderators get the reason field; an author deleting their
                    // own comment sees just the confirmation and any error.
                    if (head?.canModerate == true || head?.ownedByMe == true) {
                        OutlinedTextField(
                            value = deleteReason.value,
                            onValueChange = { deleteReason.value = it },
                            placeholder = { Text("删除原因（可不填）") },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                    deleteError.value?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    enabled = !deleteBusy.value,
                    onClick = {
                        deleteBusy.value = true
                        scope.launch {
                            deleteBooklistComment(
                                repository, booklistId, target, deleteReason, deleteBusy, pendingDelete, deleteError, repliesOfId, reload,
                            )
                        }
                    },
                ) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }) { Text("取消") } },
        )
    }
}

/**
 * Builds the header block: a hidden warning, the title, an optional description, the owner row,
 * the counts, and buttons chosen from the viewer's rights. The owner gets Manage in place of the
 * favorite toggle, so owners cannot favorite their own list here. The moderation button comes in
 * addition to either. The divider sits after the Column, as a sibling inside the same list item.
 */
@Composable
private fun BooklistHead(
    head: BooklistSummaryDto,
    onOpenOwner: () -> Unit,
    onToggleFavorite: () -> Unit,
    onManage: () -> Unit,
    onModerate: () -> Unit,
) {
    val extended = NovelTheme.extended
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
    ) {
        if (head.hidden) {
            Text("该书单已被隐藏，仅书单主人和版主可见", color = extended.warning, style = MaterialTheme.typography.bodySmall)
        }
        Text(
            text = head.title,
            color = extended.textHi,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold),
        )
        // Blank text, such as spaces only, is treated like a missing description.
        head.description?.takeIf { it.isNotBlank() }?.let {
            Text(it, color = extended.textMid, style = MaterialTheme.typography.bodyMedium)
        }
        Box(modifier = Modifier.clickable(onClick = onOpenOwner)) { BooklistOwnerRow(head.owner) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight pushes the action buttons to the row's end, and a long count line shrinks
            // before the buttons do.
            Text(
                text = "${head.itemCount} 本 · ${head.favoriteCount} 人收藏",
                color = extended.textLow,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.weight(1f),
            )
            if (head.canModerate) {
                TextButton(onClick = onModerate) { Text(if (head.hidden) "取消隐藏" else "隐藏") }
            }
            if (head.ownedByMe) {
                TextButton(onClick = onManage) { Text("管理", color = MaterialTheme.colorScheme.primary) }
            } else {
                TextButton(onClick = onToggleFavorite) { Text(if (head.favoritedByMe) "已收藏" else "收藏") }
            }
        }
    }
    HorizontalDivider(color = extended.divider)
}

@Composable
private fun SectionLabel(text: String) {
    Text(
        text = text,
        color = NovelTheme.extended.textHi,
        style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
        modifier = Modifier.padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
    )
}

/**
 * Disabled while loading so a tap cannot ask for a second page at once; the label also switches to
 * show the load in progress.
 */
@Composable
private fun MoreButton(loading: Boolean, onClick: () -> Unit) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        TextButton(onClick = onClick, enabled = !loading) { Text(if (loading) "加载中…" else "加载更多") }
    }
}
