/*
 * Shows one book's page and runs the actions on it. Effects load the book, again whenever
 * reloadKey is bumped, then its first TOP_COMMENTS reviews; they also check whether the book is on
 * the shelf and fetch today's ticket quota when the vote dialog opens. An action that needs an
 * account checks isLoggedIn; when logged out it puts its own name in loginPrompt, which opens
 * LoginRequiredDialog. Each dialog opens from its own piece of state held here and is composed
 * after the main Box, so it draws over the page. Submissions run in the screen's coroutine scope
 * through helpers that are handed that state, such as reloadKey for rating and voting.
 */
package com.valterix.novel.feature.detail

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Book
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.data.ReadKind
import com.valterix.novel.core.data.ReadTarget
import com.valterix.novel.core.data.ShelfRepository
import com.valterix.novel.core.data.TicketQuota
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.data.model.Book
import com.valterix.novel.core.data.model.ClassificationContext
import com.valterix.novel.core.data.model.SuggestionChoice
import com.valterix.novel.core.ui.components.BookCoverPlaceholder
import com.valterix.novel.core.ui.components.BookGenre
import com.valterix.novel.core.ui.components.CenterToast
import com.valterix.novel.core.ui.components.ErrorView
import com.valterix.novel.core.ui.components.LoadingView
import com.valterix.novel.core.ui.components.LoginRequiredDialog
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.components.TagChip
import com.valterix.novel.core.ui.components.formatWordCount
import com.valterix.novel.core.ui.components.platformDisplayName
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import com.valterix.novel.feature.booklist.AddToBooklistSheet
import kotlinx.coroutines.launch

/** Reviews shown on the book page before "查看全部". */
private const val TOP_COMMENTS = 3

/** Longest reason a classification correction takes. */
private const val CLASSIFY_REASON_MAX = 50

/**
 * 书籍详情：书目信息、评分、投推荐票、书架、书评摘要与入口、阅读跳转和分类纠错。
 */
@Composable
fun BookDetailScreen(
    bookId: String,
    bookRepository: BookRepository,
    shelfRepository: ShelfRepository,
    booklistRepository: BooklistRepository,
    onBack: () -> Unit,
    onOpenComments: (bookTitle: String) -> Unit,
    isLoggedIn: Boolean = true,
    onGoLogin: () -> Unit = {},
) {
    val extended = NovelTheme.extended
    val community = NovelTheme.community
    // The scope belongs to this composition, so rating, vote, shelf, read and classification
    // coroutines started from clicks are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Held for openUrl, which the read-launch dialog's confirm uses to start the external viewer.
    val context = LocalContext.current

    // The handlers bump this after a rating or vote, which reloads the book.
    val reloadKey = remember(bookId) { mutableIntStateOf(0) }
    // State keyed on bookId starts over when the screen is reused for another book. book keeps its
    // last value during a reload, so a reload after rating or voting leaves the page in place
    // instead of going back to the spinner.
    var book by remember(bookId) { mutableStateOf<Book?>(null) }
    var loading by remember(bookId) { mutableStateOf(true) }
    // Holds the latest failure's message. Only a successful load clears it, and it is shown only
    // while no book has loaded.
    var error by remember(bookId) { mutableStateOf<String?>(null) }
    var topComments by remember(bookId) { mutableStateOf<List<BookComment>>(emptyList()) }
    // Kept as a MutableState object rather than a delegated var so it can be handed to
    // updateShelf, which writes it from a coroutine.
    val shelved = remember(bookId) { mutableStateOf(false) }
    // The name of the action that needed an account; any non-null value opens LoginRequiredDialog.
    // Unlike the book state, it is not keyed on bookId.
    val loginPrompt = remember { mutableStateOf<String?>(null) }
    val toast = remember { mutableStateOf<String?>(null) }

    // Dialog flags and the vote quota are remembered without keys, so they carry over if bookId
    // changes while the screen stays composed.
    var showRating by remember { mutableStateOf(false) }
    // While true, the rating dialog ignores dismiss requests, so it stays up until submitRating
    // returns.
    var ratingSubmitting by remember { mutableStateOf(false) }
    var showVote by remember { mutableStateOf(false) }
    var addingToBooklist by remember { mutableStateOf(false) }
    var voteSubmitting by remember { mutableStateOf(false) }
    // Filled each time the vote dialog opens. While it is null, or after a failed fetch, the
    // dialog is given 0 for both quota and balance.
    var quota by remember { mutableStateOf<TicketQuota?>(null) }

    // A non-null target opens ReadLaunchDialog. readLaunching blocks a second tap on the read
    // button while loadReadTarget is still running.
    val pendingRead = remember(bookId) { mutableStateOf<ReadTarget?>(null) }
    val readLaunching = remember(bookId) { mutableStateOf(false) }

    // A non-null context opens the correction dialog; whether its candidate is set decides which
    // submit helper runs.
    val classification = remember(bookId) { mutableStateOf<ClassificationContext?>(null) }
    val classificationLoading = remember(bookId) { mutableStateOf(false) }
    val classifySubmitting = remember(bookId) { mutableStateOf(false) }
    val classifyError = remember(bookId) { mutableStateOf<String?>(null) }
    // Choice and reason are cleared each time the correction entry is tapped, so a reopened dialog
    // starts blank.
    var classifyChoice by remember(bookId) { mutableStateOf<SuggestionChoice?>(null) }
    var classifyReason by remember(bookId) { mutableStateOf("") }

    // A non-empty list opens ImageViewerDialog at viewerIndex; clearing the list closes it.
    var viewerUris by remember { mutableStateOf<List<String>>(emptyList()) }
    var viewerIndex by remember { mutableIntStateOf(0) }

    // Runs on first show, when bookId changes and each time reloadKey is bumped (retry, rating,
    // vote). Reviews are fetched after loading is cleared, so the book appears before they arrive.
    // A failed review fetch gives an empty list, which shows the write-the-first-review hint.
    LaunchedEffect(bookId, reloadKey.intValue) {
        loading = true
        when (val result = bookRepository.getBook(bookId)) {
            is ApiResult.Success -> {
                book = result.data
                error = null
            }
            is ApiResult.Failure -> error = result.error.message
        }
        loading = false
        topComments = bookRepository.topComments(bookId, TOP_COMMENTS).getOrNull().orEmpty()
    }
    // Logged out, the shelf cannot be read and the book shows as not shelved.
    LaunchedEffect(bookId, isLoggedIn) {
        // getOrNull gives null on a failed fetch, and the == true comparison turns that into
        // false.
        shelved.value = shelfRepository.shelfBookIds().getOrNull()?.contains(bookId) == true
    }
    // Keyed on showVote, so the quota is fetched anew on each opening. Closing keeps the old value
    // until the next opening's fetch replaces it.
    LaunchedEffect(showVote) {
        if (showVote) quota = bookRepository.todayTickets().getOrNull()
    }

    // A local copy lets the lambdas below smart-cast the book to non-null; book itself is a
    // delegated var and cannot be smart-cast.
    val current = book
    Box(modifier = Modifier.fillMaxSize().background(extended.bgApp)) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The title falls back to a generic label until the book loads. The 加入书单 action opens
            // AddToBooklistSheet when logged in and the login prompt otherwise.
            ScreenBar(
                title = current?.title ?: "书籍详情",
                onBack = onBack,
                actions = {
                    TextButton(onClick = { if (isLoggedIn) addingToBooklist = true else loginPrompt.value = "加入书单" }) {
                        Text("加入书单")
                    }
                },
            )
            // weight(1f) gives the page the height left after the bar and the bottom action row.
            Box(modifier = Modifier.weight(1f)) {
                when {
                    // The spinner shows only while no book has loaded yet. Once one has, a reload
                    // or a failed reload keeps the content on screen, and the error view is
                    // reached only with no book at all. Its retry bumps reloadKey, which reruns
                    // the load effect.
                    current == null && loading -> LoadingView(message = "正在加载书籍…")
                    current == null -> ErrorView(message = error ?: "加载失败", onRetry = { reloadKey.intValue += 1 })
                    else -> Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState()),
                    ) {
                        BookHeader(current)
                        RatingBlock(
                            book = current,
                            onRate = { if (isLoggedIn) showRating = true else loginPrompt.value = "评分" },
                        )
                        // A null or blank summary skips the paragraph entirely.
                        if (!current.summary.isNullOrBlank()) {
                            Text(
                                current.summary,
                                modifier = Modifier.padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
                                color = extended.textMid,
                                style = textStyleOf(14.sp, FontWeight.Normal, 1.7f),
                            )
                        }
                        Text(
                            "提交分类纠错",
                            modifier = Modifier
                                .clickable(enabled = !classificationLoading.value) {
                                    // The entry is disabled while a context is loading, so
                                    // repeated taps cannot start a second load. When logged out, a
                                    // tap only raises the login prompt.
                                    if (!isLoggedIn) {
                                        loginPrompt.value = "提交分类纠错"
                                    } else {
                                        // The flag is set before the coroutine starts, so the
                                        // entry disables at once. Old choice, reason and error are
                                        // cleared first, so the dialog starts blank. That dialog
                                        // opens through classification, which is handed to
                                        // loadClassificationContext.
                                        classificationLoading.value = true
                                        classifyError.value = null
                                        classifyChoice = null
                                        classifyReason = ""
                                        scope.launch {
                                            loadClassificationContext(bookRepository, bookId, classification, toast, classificationLoading)
                                        }
                                    }
                                }
                                .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        // Both the section's 查看全部 link and the empty-state hint open the full
                        // comments screen with the book's title.
                        SectionTitleRow(
                            "书评",
                            "查看全部 ›",
                            Modifier.clickable { onOpenComments(current.title) },
                        )
                        if (topComments.isEmpty()) {
                            Text(
                                "还没有书评，来写第一条吧",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { onOpenComments(current.title) }
                                    .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
                                color = extended.textLow,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        } else {
                            // Each preview comment sends like, tip, reply and reply-list taps to
                            // the full comments screen. Only an image tap is handled here, by
                            // opening the viewer, and likes and tips are hidden in the preview.
                            topComments.forEach { comment ->
                                CommentItem(
                                    comment = comment,
                                    onLike = { onOpenComments(current.title) },
                                    onTip = { onOpenComments(current.title) },
                                    onReply = { onOpenComments(current.title) },
                                    onOpenImage = { uris, index ->
                                        viewerIndex = index
                                        viewerUris = uris
                                    },
                                    onOpenReplies = { onOpenComments(current.title) },
                                    showLike = false,
                                    showTip = false,
                                    badgeItems = comment.authorBadgeItems,
                                )
                            }
                        }
                        Spacer(Modifier.height(NovelSpacing.s4))
                    }
                }
            }
            // The bottom bar appears only once a book has loaded; its three actions share the
            // width equally through weight(1f).
            if (current != null) {
                Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 8.dp) {
                    // windowInsetsPadding keeps the buttons clear of the system navigation bar.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .windowInsetsPadding(WindowInsets.navigationBars)
                            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
                        horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        OutlinedButton(
                            onClick = {
                                // Shown at once; updateShelf rolls it back if the request fails.
                                val next = !shelved.value
                                shelved.value = next
                                scope.launch { updateShelf(next, shelfRepository, bookId, shelved, loginPrompt, toast) }
                            },
                            modifier = Modifier.weight(1f),
                        ) { Text(if (shelved.value) "已在书架" else "加入书架") }
                        // Voting needs an account; when logged out, a tap raises the login prompt
                        // instead of the vote dialog.
                        FilledAction(Icons.Outlined.MenuBook, "投推荐票", community.ink, Modifier.weight(1f)) {
                            if (isLoggedIn) showVote = true else loginPrompt.value = "投推荐票"
                        }
                        FilledAction(Icons.Outlined.Book, "立即阅读", community.main, Modifier.weight(1f)) {
                            // readLaunching is set before the launch, so a double tap starts a
                            // single lookup. loadReadTarget is handed pendingRead, whose non-null
                            // value opens the launch dialog.
                            if (!readLaunching.value) {
                                readLaunching.value = true
                                scope.launch { loadReadTarget(bookRepository, bookId, pendingRead, toast, readLaunching) }
                            }
                        }
                    }
                }
            }
        }
        // Drawn last inside the Box, so the toast sits above the page and the bottom bar;
        // dismissing it clears toast.value.
        CenterToast(text = toast.value, onDismiss = { toast.value = null })
    }

    // The rating dialog needs a loaded book, since it shows the book's current average, count and
    // the user's own score.
    if (showRating && current != null) {
        RatingDialog(
            rating = current.ratingSummary.average,
            ratingCount = current.ratingSummary.count,
            myRating = current.myRating,
            submitting = ratingSubmitting,
            onSubmit = { score ->
                ratingSubmitting = true
                scope.launch {
                    // The dialog closes only after submitRating returns, whether or not it
                    // succeeded. Because onDismiss checks ratingSubmitting, the user cannot close
                    // it halfway.
                    submitRating(current, bookRepository, bookId, score, toast, reloadKey)
                    ratingSubmitting = false
                    showRating = false
                }
            },
            onDismiss = { if (!ratingSubmitting) showRating = false },
        )
    }

    if (showVote) {
        VoteDialog(
            onDismiss = { if (!voteSubmitting) showVote = false },
            todayQuota = quota?.quota ?: 0,
            balance = quota?.balance ?: 0,
            submitting = voteSubmitting,
            onSubmit = { amount ->
                voteSubmitting = true
                scope.launch {
                    // Same order as rating: the dialog stays open and cannot be dismissed until
                    // voteForBook returns, then closes.
                    voteForBook(bookRepository, bookId, amount, toast, reloadKey)
                    voteSubmitting = false
                    showVote = false
                }
            },
        )
    }

    // A missing platform name falls back to a generic third-party label, which both the dialog and
    // the failure toast use.
    pendingRead.value?.let { target ->
        val platform = target.platformName ?: "第三方平台"
        // On confirm the target url is tried first. If no app takes it and fallbackUrl is a
        // different address, that is tried too. For example, an app scheme whose app is absent
        // fails in openUrl and the web fallback opens instead. If both fail, a toast asks the user
        // to check for a browser.
        ReadLaunchDialog(
            platformName = platform,
            inApp = target.kind == ReadKind.SCHEME,
            targetUrl = target.url,
            onDismiss = { pendingRead.value = null },
            onConfirm = {
                pendingRead.value = null
                // An app scheme without its app falls back to the web address.
                val opened = openUrl(context, target.url) || (target.fallbackUrl != target.url && openUrl(context, target.fallbackUrl))
                if (!opened) toast.value = "无法打开「$platform」，请检查是否已安装浏览器"
            },
        )
    }

    classification.value?.let { classifyContext ->
        val candidate = classifyContext.candidate
        // Dismissal is blocked while a submission runs, so the dialog cannot vanish before the
        // helper reports back.
        AlertDialog(
            onDismissRequest = { if (!classifySubmitting.value) classification.value = null },
            title = { Text("分类纠错") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(NovelSpacing.s1)) {
                    // With a candidate, the text says readers are voting on the genre. Without
                    // one, it names the book's current genre, which is empty if the book has not
                    // loaded.
                    Text(
                        if (candidate != null) "这本书的分类正在由读者投票确定，选择你认为正确的分类。" else "当前分类：${current?.genre?.label.orEmpty()}。选择你认为正确的分类。",
                        color = extended.textLow,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // One radio row per SuggestionChoice. Its label comes from
                    // BookGenre.valueOf(choice.name), which throws if a choice has no BookGenre
                    // entry of the same name.
                    SuggestionChoice.entries.forEach { choice ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { classifyChoice = choice },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            RadioButton(selected = classifyChoice == choice, onClick = { classifyChoice = choice })
                            Text(BookGenre.valueOf(choice.name).label, color = extended.textHi, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                    // An edit that would pass CLASSIFY_REASON_MAX characters is dropped whole;
                    // pasting 60 characters into an empty field leaves it empty.
                    OutlinedTextField(
                        value = classifyReason,
                        onValueChange = { if (it.length <= CLASSIFY_REASON_MAX) classifyReason = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("理由（必填，50 字以内）") },
                        maxLines = 3,
                    )
                    // A failed submission's message appears under the reason field; pressing
                    // submit again clears it first.
                    classifyError.value?.let {
                        Text(it, color = extended.error, style = MaterialTheme.typography.bodySmall)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val choice = classifyChoice ?: return@TextButton
                        classifySubmitting.value = true
                        classifyError.value = null
                        scope.launch {
                            // Confirm needs a choice, a non-blank reason and no submission in
                            // flight. With a candidate, the choice goes to
                            // submitClassificationFromDetail for that candidate. Without one,
                            // reportClassification files it against bookId with the reason
                            // trimmed. Both are handed the submitting flag, the dialog's state,
                            // the toast and the error holder.
                            if (candidate != null) {
                                submitClassificationFromDetail(
                                    bookRepository, candidate, choice, classifyReason,
                                    classifySubmitting, classification, toast, classifyError,
                                )
                            } else {
                                reportClassification(
                                    bookRepository, bookId, choice, classifyReason.trim(),
                                    classifySubmitting, classification, toast, classifyError,
                                )
                            }
                        }
                    },
                    enabled = classifyChoice != null && classifyReason.isNotBlank() && !classifySubmitting.value,
                ) { Text(if (classifySubmitting.value) "提交中…" else "提交") }
            },
            dismissButton = {
                TextButton(onClick = { classification.value = null }) { Text("取消") }
            },
        )
    }

    // Shown while addingToBooklist is true, which only the bar action sets, and only when logged
    // in.
    if (addingToBooklist) {
        AddToBooklistSheet(bookId = bookId, repository = booklistRepository, onDismiss = { addingToBooklist = false })
    }

    // Confirming clears the prompt before calling onGoLogin; cancelling only clears it.
    loginPrompt.value?.let { action ->
        LoginRequiredDialog(
            action = action,
            onDismiss = { loginPrompt.value = null },
            onConfirm = {
                loginPrompt.value = null
                onGoLogin()
            },
        )
    }

    if (viewerUris.isNotEmpty()) {
        ImageViewerDialog(uris = viewerUris, startIndex = viewerIndex, onDismiss = { viewerUris = emptyList() })
    }
}

/** Cover, title, author, genre and origin, word count and source platform. */
@Composable
private fun BookHeader(book: Book) {
    val extended = NovelTheme.extended
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(NovelDimens.gutter),
        verticalAlignment = Alignment.Top,
    ) {
        // BookCoverPlaceholder gets the title and coverUrl at a fixed size of 90 × 120 dp.
        BookCoverPlaceholder(title = book.title, width = 90.dp, height = 120.dp, coverUrl = book.coverUrl)
        Spacer(Modifier.width(NovelSpacing.s3))
        Column(verticalArrangement = Arrangement.spacedBy(NovelSpacing.s1)) {
            Text(book.title, color = extended.textHi, style = textStyleOf(18.sp, FontWeight.Bold, 1.35f))
            Text(book.author, color = extended.textMid, style = MaterialTheme.typography.bodyMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s1)) {
                TagChip(book.genre.label)
                // The 原创 chip appears only for books flagged original.
                if (book.isOriginal) TagChip("原创")
            }
            // formatWordCount is given the word count's source along with the number.
            Text(
                formatWordCount(book.wordCount, book.wordCountSource),
                color = extended.textLow,
                style = MaterialTheme.typography.bodySmall.asNumStyle(),
            )
            // A null or blank platform hides the source line; otherwise the value is passed
            // through platformDisplayName.
            book.sourcePlatform?.takeIf { it.isNotBlank() }?.let {
                Text("来源：${platformDisplayName(it)}", color = extended.textLow, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/** The readers' average and count, the user's own score, and the entry to rate. */
@Composable
private fun RatingBlock(book: Book, onRate: () -> Unit) {
    val extended = NovelTheme.extended
    // A null average means no ratings yet, and a small placeholder is shown in the low-contrast
    // colour. Otherwise the average is formatted to one decimal at 26sp, e.g. 8.46 becomes 8.5.
    val average = book.ratingSummary.average
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                if (average == null) "暂无评分" else "%.1f".format(average),
                color = if (average == null) extended.textLow else extended.essence,
                style = textStyleOf(if (average == null) 16.sp else 26.sp, FontWeight.Bold, 1.2f).asNumStyle(),
            )
            // The user's own score is appended only when myRating is set. For example, a count of
            // 12 with myRating 4 reads 12 人评分 · 我的评分 4 分.
            Text(
                "${book.ratingSummary.count} 人评分" + (book.myRating?.let { " · 我的评分 $it 分" } ?: ""),
                color = extended.textLow,
                style = MaterialTheme.typography.bodySmall.asNumStyle(),
            )
        }
        // The label switches to 修改评分 once the user has a score.
        TextButton(onClick = onRate) { Text(if (book.myRating != null) "修改评分" else "我要评分") }
    }
}

/** Opens [url] in the app that handles it; false when no app does. */
private fun openUrl(context: android.content.Context, url: String): Boolean = runCatching {
    // startActivity throws ActivityNotFoundException when nothing handles the intent, and
    // runCatching turns that, or any other exception, into false. FLAG_ACTIVITY_NEW_TASK lets the
    // call start an activity from a context that is not an Activity.
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}.isSuccess

/** A filled action button with a white icon and label, which are only visible on a dark [color]. */
@Composable
private fun FilledAction(icon: ImageVector, label: String, color: Color, modifier: Modifier, onClick: () -> Unit) {
    // Surface with onClick makes the whole pill the touch target. The colour fills it, and the
    // icon and label are drawn white on top.
    Surface(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(NovelSpacing.s5), color = color) {
        Box(contentAlignment = Alignment.Center) {
            Row(
                modifier = Modifier.padding(vertical = NovelSpacing.S2),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // No content description, because the label beside the icon already names the
                // action.
                Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(15.dp), tint = Color.White)
                Spacer(Modifier.width(NovelSpacing.S1))
                Text(label, color = Color.White, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
