/*
 * Turns a pasted share link or share text into a library entry in two network steps:
 * BookRepository.previewLink fills a LinkPreview that opens a bottom sheet, and
 * BookRepository.ingestLink submits it with the chosen genre. ManualAddBookScreen keeps all form
 * and flow state in MutableState holders. Several holders are passed as objects to the grab click
 * action, so code outside composition can write them. The flow runs in a fixed order: a grab sets
 * the preview, which opens the sheet; the user picks a genre, confirms in a dialog, and only then
 * does submit run. Both calls go through runTask on the screen's composition scope.
 */
package com.valterix.novel.feature.library

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.data.ApiErrorCode
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.LinkIngest
import com.valterix.novel.core.data.LinkPreview
import com.valterix.novel.core.ui.components.BookCoverPlaceholder
import com.valterix.novel.core.ui.components.CommunityButton
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.components.formatWordCount
import com.valterix.novel.core.ui.components.platformDisplayName
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 添加外部书籍: paste share text / a link, tap 抓取书籍信息 to preview the book, pick a
// genre in the result sheet, confirm, and submit it straight into the library.

private val GENRE_OPTIONS = listOf(
    GenreOption("变百", "BIAN_BAI"),
    GenreOption("变嫁", "BIAN_JIA"),
    GenreOption("变单", "BIAN_DAN"),
    GenreOption("纯百", "PURE_BAI"),
    GenreOption("其他", "OTHER"),
)

/**
 * Compared against LinkPreview.sourceLevel in grab; a preview at this level is treated as
 * unreadable and shown as an inline error instead of opening the sheet.
 */
private const val SOURCE_SHARE_TEXT = "SHARE_TEXT"

/**
 * 添加外部书籍 screen. [onBack] is wired to the top bar's back action.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ManualAddBookScreen(
    bookRepository: BookRepository,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val extended = NovelTheme.extended
    // The scope is tied to this composition, so leaving the screen cancels any preview or ingest
    // still in flight, and their onDone callbacks never run.
    val scope = rememberCoroutineScope()

    // ── Form state ──
    val linkText = rememberSaveable { mutableStateOf("") }
    // Shown inline below the grab button when the link could not be read.
    val grabErrorState = remember { mutableStateOf<String?>(null) }
    // The holder object, not just the delegated var, is kept so it can be handed to the grab
    // action, which writes the error from outside the composable body.
    var grabError by grabErrorState

    // ── Preview flow ──
    val grabbingState = remember { mutableStateOf(false) }
    var grabbing by grabbingState
    // Non-null means the result sheet is open; setting it back to null (dismiss, edit, or
    // successful ingest) closes the sheet.
    val grabbedState = remember { mutableStateOf<LinkPreview?>(null) } // bottom-sheet when non-null
    var grabbed by grabbedState
    // Index into GENRE_OPTIONS; -1 means no genre chosen, which keeps the submit button disabled
    // and shows the prompt under it.
    val genreIndexState = remember { mutableStateOf(-1) }
    var genreIndex by genreIndexState
    // True only while the confirmation dialog is showing; the dialog, not the submit button, is
    // what actually calls submit().
    var confirming by remember { mutableStateOf(false) }
    var submitting by remember { mutableStateOf(false) }
    val submitErrorState = remember { mutableStateOf<String?>(null) }
    var submitError by submitErrorState
    // One key per composed form; reused across repeated submits, rotated after a
    // committed ingest.
    var requestKey by remember { mutableStateOf(UUID.randomUUID().toString()) }

    // The toast auto-dismisses after 5 s.
    var toast by remember { mutableStateOf<String?>(null) }
    // Keyed on toast, so a new message restarts the effect: the older 5 s delay is cancelled and
    // the new toast gets its full 5 s before being cleared.
    LaunchedEffect(toast) { if (toast != null) { delay(5_000); toast = null } }

    /** Fire ingestLink; on success show toast + dismiss sheet + clear + rotate key. */
    fun submit() {
        // Silent guard: without an open preview there is nothing to ingest, so no error is shown.
        if (grabbed == null) return
        // getOrNull turns the -1 "no choice" index into null, which sets the inline error instead
        // of sending an ingest with no genre.
        val option = GENRE_OPTIONS.getOrNull(genreIndex) ?: run { submitError = "请先选择书籍类型"; return }
        // Sends the current field text, not the preview, so the text must still match what was
        // grabbed; the field's onValueChange keeps this true by closing the sheet on any edit.
        runTask(scope, onStart = { submitting = true; submitError = null },
            block = { bookRepository.ingestLink(LinkIngest(linkText.value, option.choice, requestKey)) },
            onDone = { result ->
            submitting = false
            when (result) {
                is ApiResult.Success -> {
                    // Success clears the preview (closing the sheet), the field and the genre; the
                    // toast shows on the main screen underneath.
                    toast = "已加入书库（${option.label}）"
                    grabbed = null
                    linkText.value = ""
                    genreIndex = -1
                    // Rotated only after a committed ingest. A failed submit followed by a retry
                    // therefore reuses the same key, while the next book gets a fresh one.
                    requestKey = UUID.randomUUID().toString()
                }
                is ApiResult.Failure -> {
                    // A duplicate gets its own copy; everything else shows the server message.
                    submitError =
                        when (result.error.code) {
                            // Only this error code gets the fixed duplicate text; any other
                            // failure code shows the server's message as is.
                            ApiErrorCode.BOOK_DUPLICATE -> "这本书已经在书库中了"
                            else -> result.error.message
                        }
                }
            }
        })
    }

    // The Box inside the Scaffold layers the toast on top of the scrolling form, because the toast
    // is placed after the Column.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { ScreenBar(title = "添加外部书籍", onBack = onBack) },
        containerColor = extended.bgApp,
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The scroll modifier comes before imePadding, so the keyboard inset shrinks the
            // visible area and the field can still be scrolled into view.
            Column(
                modifier =
                    Modifier.fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .imePadding()
                        .padding(horizontal = NovelDimens.gutter),
            ) {
                Spacer(Modifier.height(NovelSpacing.s3))
                // Static four-step tutorial card shown above the input.
                HowToGetLinkHint()

                Spacer(Modifier.height(NovelSpacing.s4))
                // One text field: the share link or the whole share text.
                OutlinedTextField(
                    value = linkText.value,
                    onValueChange = { linkText.value = it; grabbed = null; grabError = null },
                    modifier = Modifier.fillMaxWidth().heightIn(min = 110.dp),
                    placeholder = { Text("粘贴分享链接或整段分享文案") },
                )
                Spacer(Modifier.height(NovelSpacing.s3))
                // The label and the loading flag both follow grabbing, so the spinner and the
                // "抓取中…" text show together.
                CommunityButton(
                    text = if (grabbing) "抓取中…" else "抓取书籍信息",
                    onClick = remember(scope, bookRepository) {
                        ManualAddBookGrabAction(
                            scope, grabbingState, grabErrorState, bookRepository,
                            linkText, genreIndexState, submitErrorState, grabbedState,
                        )
                    },
                    enabled = linkText.value.isNotBlank() && !grabbing,
                    loading = grabbing,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Appears only after a failed or unreadable grab; the next grab's onStart or the
                // next edit clears it.
                grabError?.let {
                    Spacer(Modifier.height(NovelSpacing.s3))
                    WarnBar(text = it)
                }
                Spacer(Modifier.height(NovelSpacing.s4))
            }

            // ── Toast ──
            toast?.let { text ->
                Box(
                    modifier =
                        Modifier.fillMaxWidth()
                            .padding(top = NovelSpacing.s2),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    // Tapping the pill clears toast at once, which also cancels the pending
                    // auto-dismiss delay.
                    ToastBar(text = text, onDismiss = { toast = null })
                }
            }
        }
    }

    // ── 预览结果 ──
    grabbed?.let { preview ->
        ModalBottomSheet(
            onDismissRequest = { grabbed = null },
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
            containerColor = MaterialTheme.colorScheme.surface,
            scrimColor = extended.scrim,
            dragHandle = null,
        ) {
            // imePadding here keeps the genre pills and submit button above the keyboard while the
            // sheet is open.
            Column(
                modifier =
                    Modifier.fillMaxWidth()
                        .padding(horizontal = NovelDimens.gutter)
                        .padding(bottom = NovelSpacing.s4)
                        .imePadding(),
            ) {
                Spacer(Modifier.height(NovelSpacing.s2))
                // The sheet's own drag handle is turned off with dragHandle = null, so this custom
                // bar is drawn in its place.
                SheetHandle()

                // Duplicate signals → WarnBar; an existing duplicate disables submit.
                if (preview.duplicate.existing) {
                    Spacer(Modifier.height(NovelSpacing.s3))
                    WarnBar(text = "这本书已经在书库中了，不必重复添加")
                } else if (preview.duplicate.restorableBookId != null) {
                    Spacer(Modifier.height(NovelSpacing.s3))
                    WarnBar(text = "这本书曾被移出书库，提交后会重新上架")
                }
                // Each server warning gets its own bar with a small gap; an empty list adds
                // nothing.
                preview.warnings.forEach {
                    Spacer(Modifier.height(NovelSpacing.s2))
                    WarnBar(text = it) // warning copy rendered verbatim
                }

                // Cover + title / author / meta.
                Spacer(Modifier.height(NovelSpacing.s3))
                Row {
                    // A null title becomes an empty string here. The cover component gets coverUrl
                    // and title together.
                    BookCoverPlaceholder(
                        title = preview.title.orEmpty(),
                        width = 88.dp,
                        height = 118.dp,
                        coverUrl = preview.coverUrl,
                    )
                    Spacer(Modifier.width(NovelSpacing.s3))
                    Column(Modifier.weight(1f)) {
                        // Both a null and a blank title fall back to the placeholder text, so the
                        // heading is never empty.
                        Text(
                            preview.title.orEmpty().ifBlank { "（未读取到书名）" },
                            color = extended.textHi,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                            style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
                        )
                        // Null and blank authors are both skipped, including the spacer above
                        // them.
                        preview.author?.takeIf { it.isNotBlank() }?.let {
                            Spacer(Modifier.height(NovelSpacing.s1))
                            Text(it, color = extended.textLow, style = MaterialTheme.typography.bodySmall)
                        }
                        // Example: a formatted count "12万字" and a platform name "番茄" give "12万字 ·
                        // 番茄". An unknown count text or a null platform name is left out, and an
                        // empty list hides the whole line.
                        val meta = buildList {
                            // Drops the formatter's unknown-count text so the meta line shows only
                            // real data.
                            formatWordCount(preview.wordCount, preview.wordCountSource).takeIf { it != "字数未知" }
                                ?.let { add(it) }
                            platformDisplayName(preview.platformName)?.let { add(it) }
                        }
                        if (meta.isNotEmpty()) {
                            Spacer(Modifier.height(NovelSpacing.s1))
                            Text(
                                meta.joinToString(" · "),
                                color = extended.textLow,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                // Capped at six lines with an ellipsis, so a long summary cannot push the genre
                // picker and submit button far down the sheet.
                preview.summary?.takeIf { it.isNotBlank() }?.let {
                    Spacer(Modifier.height(NovelSpacing.s3))
                    Text(
                        it,
                        color = extended.textMid,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 6,
                        style = MaterialTheme.typography.bodySmall.copy(lineHeight = 20.sp),
                    )
                }

                // 书籍类型 picker: one pill per option.
                Spacer(Modifier.height(NovelSpacing.s4))
                Text(
                    "书籍类型",
                    color = extended.textHi,
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                )
                Spacer(Modifier.height(NovelSpacing.s2))
                Row(horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2)) {
                    // The pill's index is what genreIndex stores. Picking a pill only selects it;
                    // nothing is sent until the confirm dialog.
                    GENRE_OPTIONS.forEachIndexed { index, option ->
                        GenrePill(
                            label = option.label,
                            selected = genreIndex == index,
                            modifier = Modifier.weight(1f),
                            onClick = { genreIndex = index },
                        )
                    }
                }

                // Shows either the missing-genre message or the ingest failure. It is reset when a
                // new preview is grabbed and at the start of each submit.
                submitError?.let {
                    Spacer(Modifier.height(NovelSpacing.s3))
                    WarnBar(text = it)
                }

                Spacer(Modifier.height(NovelSpacing.s4))
                val existingDuplicate = preview.duplicate.existing // a known duplicate can't be submitted
                // A restorable duplicate can still be submitted; only a book already in the
                // library, an in-flight submit, or a missing genre disables the button.
                val canSubmit = !submitting && !existingDuplicate && genreIndex >= 0
                CommunityButton(
                    text = if (submitting) "提交中…" else "提交",
                    onClick = {
                        // Submit → confirmation dialog before firing ingest.
                        if (genreIndex in GENRE_OPTIONS.indices) confirming = true
                        else submitError = "请先选择书籍类型"
                    },
                    enabled = canSubmit,
                    loading = submitting,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The prompt is hidden for an existing duplicate, because choosing a genre would
                // not enable the button there anyway.
                if (genreIndex < 0 && !existingDuplicate) {
                    Spacer(Modifier.height(NovelSpacing.s2))
                    Text("请先选择书籍类型", color = extended.textLow, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }

    // ── Confirm the chosen genre before submitting ──
    if (confirming) {
        // Read at each recomposition, so the dialog text follows the current genre and preview
        // title.
        val option = GENRE_OPTIONS.getOrNull(genreIndex)
        // A null or blank title leaves bookName null, which drops the 《》 part of the message.
        val bookName = grabbed?.title?.takeIf { it.isNotBlank() }
        // If the dialog flag is set with no valid genre, nothing is drawn and confirming stays
        // true until a genre is picked.
        if (option != null) { // only reachable with an option selected; no-op otherwise
            AlertDialog(
                onDismissRequest = { confirming = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            confirming = false
                            submit()
                        },
                    ) { Text("确定") }
                },
                dismissButton = {
                    TextButton(onClick = { confirming = false }) { Text("取消") }
                },
                title = { Text("确认书籍类型") },
                text = {
                    val title = buildString {
                        // Example: title "X" with label 纯百 builds "请确认《X》属于「纯百」。"; with no title
                        // it is "请确认属于「纯百」。".
                        append("请确认")
                        if (bookName != null) append("《").append(bookName).append("》")
                        append("属于「").append(option.label).append("」。")
                    }
                    Text(
                        "$title\n\n提交后将直接以「${option.label}」进入书库，不再需要投票。",
                    )
                },
            )
        }
    }
}

// ── "怎么拿到分享链接" tutorial card above the link field ────────────
@Composable
private fun HowToGetLinkHint() {
    val extended = NovelTheme.extended
    // Uses the warning-soft background, the same as WarnBar, so it reads as a notice rather than a
    // form element.
    Surface(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium, color = extended.warningSoft) {
        Column(
            modifier = Modifier.padding(NovelSpacing.md),
        ) {
            Text(
                "怎么拿到分享链接",
                color = extended.textHi,
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
            )
            Spacer(Modifier.height(NovelSpacing.s2))
            // Numbers the steps from 1 using the list index, so reordering the list renumbers
            // them.
            listOf(
                "在起点 / 番茄 / 刺猬猫 / 菠萝包的 App 里打开这本书",
                "点「分享」，选择「复制链接」",
                "回到这里，把链接或整段分享文案粘到下面",
                "点「抓取书籍信息」，确认无误后选择书籍类型并提交",
            ).forEachIndexed { index, step ->
                Text(
                    "${index + 1}. $step",
                    modifier = Modifier.padding(vertical = 2.dp),
                    color = extended.textMid,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

// ── warning / toast chrome ─────
@Composable
private fun WarnBar(text: String) {
    val extended = NovelTheme.extended
    // Full width with a small shape. Used for grab errors, duplicate notices, server warnings and
    // submit errors alike.
    Surface(modifier = Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.small, color = extended.warningSoft) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = NovelSpacing.s3, vertical = NovelSpacing.s2),
            color = extended.warning,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun ToastBar(
    text: String,
    onDismiss: () -> Unit,
) {
    val extended = NovelTheme.extended
    // clickable is added after padding, so the tap target is only the pill itself, not the
    // surrounding margin.
    Surface(
        modifier = Modifier.padding(NovelSpacing.md).clickable { onDismiss() },
        shape = CircleShape,
        color = extended.textHi, // dark pill
    ) {
        Text(
            text,
            modifier = Modifier.padding(horizontal = NovelSpacing.md, vertical = NovelSpacing.s2),
            color = MaterialTheme.colorScheme.surface, // inverted text
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** One 书籍类型 option pill in the result sheet. */
@Composable
private fun GenrePill(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val extended = NovelTheme.extended
    // Selection changes three things together: fill, border and text colour. Text weight also
    // switches between SemiBold and Normal.
    Surface(
        modifier = modifier.clickable { onClick() },
        shape = MaterialTheme.shapes.small,
        color = if (selected) extended.essenceSoft else extended.bgApp,
        border = BorderStroke(1.dp, if (selected) extended.essence else extended.lineInput),
    ) {
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = NovelSpacing.s3),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                label,
                color = if (selected) extended.essence else extended.textHi,
                style =
                    MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                    ),
            )
        }
    }
}

@Composable
private fun SheetHandle() {
    val extended = NovelTheme.extended
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // A 34×4 dp bar; the 999 dp corner radius is larger than half the height, so both ends are
        // fully rounded.
        Box(
            modifier =
                Modifier.width(34.dp)
                    .height(4.dp)
                    .background(extended.dividerStrong, RoundedCornerShape(999.dp)),
        )
    }
}

/** Fire previewLink → sheet, or inline error when the link can't be read. */
internal fun grab(
    scope: CoroutineScope,
    grabbingState: MutableState<Boolean>,
    grabErrorState: MutableState<String?>,
    bookRepository: BookRepository,
    linkText: MutableState<String>,
    genreIndexState: MutableState<Int>,
    submitErrorState: MutableState<String?>,
    grabbedState: MutableState<LinkPreview?>,
) {
    // Delegating through the passed holders lets this non-composable function read and write the
    // screen's state; the composable recomposes when they change.
    var grabbing by grabbingState
    var grabError by grabErrorState
    var genreIndex by genreIndexState
    var submitError by submitErrorState
    var grabbed by grabbedState
    runTask(scope, onStart = { grabbing = true; grabError = null },
        block = { bookRepository.previewLink(linkText.value) },
        onDone = { result ->
        grabbing = false
        when (result) {
            is ApiResult.Success -> {
                // A successful call is not enough on its own: the source level decides whether the
                // preview is usable.
                val preview = result.data
                // A share-text-level preview carries no parsed book page.
                if (preview.sourceLevel == SOURCE_SHARE_TEXT) {
                    grabError = "没能读取到该书页面，请稍后重试"
                } else {
                    // Each fresh preview starts with no genre chosen and no old submit error, so a
                    // choice made for an earlier book never carries over.
                    genreIndex = -1 // reset pill choice for the fresh preview
                    submitError = null
                    // Set last, after the reset. This is what opens the result sheet.
                    grabbed = preview
                }
            }
            is ApiResult.Failure -> grabError = result.error.message
        }
    })
}

// One local helper: launch { onStart(); val result = block(); onDone(result) } — shared by the
// preview and the ingest calls.
private fun <T> runTask(
    scope: CoroutineScope,
    onStart: () -> Unit,
    block: suspend () -> ApiResult<T>,
    onDone: (ApiResult<T>) -> Unit,
) {
    // onStart runs inside the launched coroutine, not before launch, so the loading state is set
    // on the composition's dispatcher together with the result handling.
    scope.launch {
        onStart()
        // No catch around the call: the result type alone decides success or failure in onDone.
        val result = block()
        onDone(result)
    }
}
