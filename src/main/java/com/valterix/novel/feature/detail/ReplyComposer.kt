/*
 * Reply editor shown in a bottom sheet. ReplyEditorPage keeps text, images, book cards and
 * booklists in local state seeded from the initial* arguments and pushes each change upward
 * through onDraftChange. On send it passes the trimmed text, the lists, the reply-to id and the
 * booklist ids to onPublish. Images are picked and uploaded through rememberAttachImageController,
 * books come from BookSearchDialog and booklists from BooklistPickerDialog. Attachments are drawn
 * in an order derived from the image and book lists. Send stays disabled while submitting, while
 * nothing has been entered, and until every image reports uploaded.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.AddPhotoAlternate
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.EmojiEmotions
import androidx.compose.material.icons.outlined.LibraryBooks
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.network.BooklistSummaryDto
import com.valterix.novel.core.ui.EmojiCatalog
import com.valterix.novel.core.ui.components.BookCard
import com.valterix.novel.core.ui.components.BookOrigin
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import com.valterix.novel.feature.booklist.BooklistPickerDialog

/**
 * Caps per reply: 10 recommended books, 500 characters of text, 10 booklists.
 */
private const val BOOKS_MAX = 10
private const val REPLY_TEXT_MAX = 500
private const val BOOKLISTS_MAX = 10

/** Emojis offered in the composer's emoji panel. 表情面板预设。 */
internal val PRESET_EMOJIS: List<String> = EmojiCatalog.all

/**
 * Reply composer shown in a modal bottom sheet that hosts [ReplyEditorPage]. Initial states let
 * the caller restore a previous draft when the composer is reopened.
 *
 * 回复编辑器：在 ModalBottomSheet 中承载整页编辑区。重新打开时可用 initial* 参数恢复上次草稿。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReplyComposerSheet(
    target: ReplyTarget,
    bookSearcher: BookSearcher? = null,
    booklistRepository: BooklistRepository? = null,
    isWater: Boolean = false,
    onDismiss: () -> Unit,
    onPublish: (String, List<ReplyImage>, List<DraftBookCard>, String?, List<String>) -> Unit,
    uploader: ImageUploader? = null,
    submitting: Boolean = false,
    errorMessage: String? = null,
    initialText: String = "",
    initialImages: List<ReplyImage> = emptyList(),
    initialBooks: List<DraftBookCard> = emptyList(),
    initialBooklists: List<BooklistSummaryDto> = emptyList(),
    onDraftChange: ((String, List<ReplyImage>, List<DraftBookCard>, List<BooklistSummaryDto>) -> Unit)? =
        null,
) {
    val extended = NovelTheme.extended
    // Opens fully expanded. Dismissing by swipe or outside tap calls onDismiss, as does the page's
    // close mark.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        ReplyEditorPage(
            target = target,
            bookSearcher = bookSearcher,
            booklistRepository = booklistRepository,
            isWater = isWater,
            onBack = onDismiss,
            onPublish = onPublish,
            uploader = uploader,
            submitting = submitting,
            errorMessage = errorMessage,
            initialText = initialText,
            initialImages = initialImages,
            initialBooks = initialBooks,
            initialBooklists = initialBooklists,
            onDraftChange = onDraftChange,
        )
    }
}

/**
 * Full reply editor page: header (title + counter + close), editor area with attachments and
 * emoji panel, selected booklist chips and the action toolbar with the send button.
 *
 * 整页回复编辑页：顶栏（标题 + 字数计数 + 关闭）+ 编辑区（附件 / 表情面板）+ 已选书单 + 工具栏与发送按钮。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ReplyEditorPage(
    target: ReplyTarget,
    bookSearcher: BookSearcher? = null,
    booklistRepository: BooklistRepository? = null,
    isWater: Boolean = false,
    onBack: () -> Unit,
    onPublish: (String, List<ReplyImage>, List<DraftBookCard>, String?, List<String>) -> Unit,
    uploader: ImageUploader? = null,
    submitting: Boolean = false,
    errorMessage: String? = null,
    initialText: String = "",
    initialImages: List<ReplyImage> = emptyList(),
    initialBooks: List<DraftBookCard> = emptyList(),
    initialBooklists: List<BooklistSummaryDto> = emptyList(),
    onDraftChange: ((String, List<ReplyImage>, List<DraftBookCard>, List<BooklistSummaryDto>) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    val extended = NovelTheme.extended
    // The editor's state is seeded once from the initial* arguments. remember has no keys, so
    // later changes to those arguments are ignored while the page stays composed.
    var text by remember { mutableStateOf(TextFieldValue(initialText)) }
    var images by remember { mutableStateOf<List<ReplyImage>>(initialImages) }
    var books by remember { mutableStateOf<List<DraftBookCard>>(initialBooks) }
    var booklists by remember { mutableStateOf<List<BooklistSummaryDto>>(initialBooklists) }
    var showBooklistPicker by remember { mutableStateOf(false) }
    var showSearch by remember { mutableStateOf(false) }
    var showEmoji by remember { mutableStateOf(false) }
    // Keyed on target, so a new reply target resets the banner; cancelling the banner clears both
    // the nick and the reply-to id.
    var replyToNick by remember(target) { mutableStateOf(target.replyToNick) }

    // push draft upstream as state changes (upstream owns the draft across reopens).
    // 状态变化时把草稿推给上游。
    if (onDraftChange != null) {
        // Keyed on text.text rather than the TextFieldValue, so cursor or selection moves alone do
        // not push a draft.
        LaunchedEffect(text.text, images, books, booklists) { onDraftChange(text.text, images, books, booklists) }
    }

    // 工具栏触发 → 书单选择对话框。
    if (showBooklistPicker && booklistRepository != null) {
        // The picker gets the ids already chosen and returns the full selection, which replaces
        // booklists.
        BooklistPickerDialog(
            booklistRepository,
            booklists.map { it.booklistId },
            { picked ->
                booklists = picked
                showBooklistPicker = false
            },
            { showBooklistPicker = false },
        )
    }

    var replyToReplyId by remember(target) { mutableStateOf(target.replyToReplyId) }
    // attachment tools are offered only for top-level replies. 仅一级回复可添加附件。
    val isTopLevel = target.parentReplyId == null
    val focusRequester = remember { FocusRequester() }

    // focus the body shortly after opening so typing can start right away.
    // 打开后稍候自动聚焦正文。
    LaunchedEffect(Unit) {
        // Short wait so the sheet and text field are in place before focus is requested.
        // requestFocus can throw if the text field is not attached yet. A failed attempt is
        // ignored and the user can still tap the field.
        focusComposerAfterDelay(focusRequester)
    }

    // display order of attachments, derived from images and books ("img:<uri>" / "book:<id>").
    // 附件展示顺序，由图片与推书推导。
    var attachOrder by remember { mutableStateOf(listOf<String>()) }
    // In the derived order, images always come before books: two images a and b and book x give
    // [img:a, img:b, book:x]. The assignment is skipped when nothing changed, which avoids a
    // needless recomposition.
    LaunchedEffect(images, books) {
        val derived = images.map { "img:" + it.uri }.plus(books.map { "book:" + it.book.bookId })
        if (derived != attachOrder) attachOrder = derived
    }

    // any text or attachment is enough; all images must be uploaded. 任一非空且图片均已上传即可发布。
    val canPublish = !submitting &&
        (text.text.isNotBlank() || images.isNotEmpty() || books.isNotEmpty() || booklists.isNotEmpty()) &&
        images.none { !it.uploaded }

    // 系统相册入口（选图后上传）。
    val picker = rememberAttachImageController({ images }, { images = it }, uploader)

    // Capped at 480 dp tall; imePadding lifts the editor above the keyboard.
    Column(modifier = modifier.fillMaxWidth().heightIn(max = 480.dp).imePadding()) {
        // 标题 + 字数计数 + 关闭按钮。
        Row(
            Modifier.fillMaxWidth().padding(start = NovelDimens.gutter, top = NovelSpacing.s1, end = NovelSpacing.s2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                target.title,
                modifier = Modifier.weight(1f),
                color = extended.textMid,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
            )
            // The count is String.length, so an emoji outside the basic plane counts as 2 toward
            // the 500 cap.
            Text(
                "${text.text.length} / $REPLY_TEXT_MAX",
                color = extended.textDis,
                style = MaterialTheme.typography.bodySmall.asNumStyle(),
            )
            Spacer(Modifier.width(NovelSpacing.s2))
            // The close mark calls onBack, which the sheet wires to onDismiss.
            Box(
                modifier = Modifier.size(36.dp).clip(RoundedCornerShape(50)).clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) { Text("×", color = extended.textLow, style = TextStyle(fontSize = 20.sp)) }
        }
        // 编辑正文区（可滚动）。
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
        ) {
            // 「正在回复 @X」+ 取消按钮。
            replyToNick?.let { nick ->
                ReplyToBanner(nick) {
                    replyToNick = null
                    replyToReplyId = null
                }
            }
            Box(Modifier.fillMaxWidth().padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2)) {
                // The placeholder sits under the field and shows only while the text is empty.
                if (text.text.isEmpty()) {
                    Text(
                        "说点什么…",
                        color = extended.textDis,
                        style = TextStyle(fontSize = 16.sp, lineHeight = 26.sp),
                    )
                }
                // Edits that would pass 500 characters are dropped whole, so a long paste into a
                // nearly full field does nothing.
                BasicTextField(
                    value = text,
                    onValueChange = { if (it.text.length <= REPLY_TEXT_MAX) text = it },
                    modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                    textStyle = TextStyle(color = extended.textHi, fontSize = 16.sp, lineHeight = 26.sp),
                    maxLines = 12,
                    minLines = 4,
                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                )
            }

            // -- attachments in attachOrder: consecutive images form one grid, each book its own card --
            // 附件按顺序展示：相邻图片合并成一个网格，每张推书卡单独一项。
            if (attachOrder.isNotEmpty()) {
                // Groups each run of images into one grid and gives each book its own segment:
                // [img:a, img:b, book:x, book:y] becomes [[a, b], [book:x], [book:y]].
                val segments = buildList<List<String>> {
                    var imageRun = mutableListOf<String>()
                    for (key in attachOrder) {
                        if (key.startsWith("img:")) {
                            imageRun.add(key.removePrefix("img:"))
                            continue
                        }
                        if (imageRun.isNotEmpty()) {
                            add(imageRun.toList())
                            imageRun = mutableListOf()
                        }
                        add(listOf(key))
                    }
                    if (imageRun.isNotEmpty()) add(imageRun.toList())
                }
                Column(
                    Modifier.padding(horizontal = NovelDimens.gutter),
                    verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                ) {
                    segments.forEach { segment ->
                        val head = segment.first()
                        // A segment that starts with book: holds exactly that one key; any other
                        // segment is an image run.
                        if (head.startsWith("book:")) {
                            val bookId = head.removePrefix("book:")
                            // The card is found by its id, and a card no longer in books is
                            // skipped until attachOrder catches up.
                            val idx = books.indexOfFirst { it.book.bookId == bookId }
                            if (idx >= 0) {
                                DraftBookCardItem(books[idx], onRemove = { books = books.filterIndexed { i, _ -> i != idx } })
                            }
                        } else {
                            // The grid's index counts within this group, so the removed image is
                            // taken from group and then dropped from images by its uri.
                            val uris = segment.toSet()
                            val group = images.filter { it.uri in uris }
                            if (group.isNotEmpty()) {
                                ReplyAttachGrid(
                                    group,
                                    { index ->
                                        val removed = group[index]
                                        images = images.filter { it.uri != removed.uri }
                                    },
                                    picker.retry,
                                )
                            }
                        }
                    }
                }
                Spacer(Modifier.height(NovelSpacing.s2))
            }

            // 表情面板（预设表情，追加到正文末尾）。
            if (showEmoji) {
                FlowRow(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
                    horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                    verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                ) {
                    PRESET_EMOJIS.forEach { emoji ->
                        Text(
                            emoji,
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .clickable {
                                    // An emoji goes at the end of the text with the cursor after
                                    // it. It is ignored if it would push the text past 500
                                    // characters.
                                    val next = text.text + emoji
                                    if (next.length <= REPLY_TEXT_MAX) text = TextFieldValue(next, TextRange(next.length))
                                }
                                .padding(horizontal = 3.dp, vertical = 2.dp),
                            style = MaterialTheme.typography.titleLarge,
                        )
                    }
                }
            }

            // The caller's publish error, shown under the editor.
            errorMessage?.let {
                Text(
                    it,
                    modifier = Modifier.padding(horizontal = NovelDimens.gutter),
                    color = extended.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // 工具栏上方分隔线。
        HorizontalDivider(modifier = Modifier.padding(top = NovelSpacing.s2), color = extended.divider, thickness = 1.dp)
        // 已选书单 chip（点击移除）。
        if (booklists.isNotEmpty()) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = NovelDimens.gutter, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Tapping a chip removes that booklist from the selection.
                booklists.forEach { booklist ->
                    Text(
                        "《${booklist.title}》✕",
                        color = NovelTheme.community.main,
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(NovelTheme.community.main.copy(alpha = 0.1f))
                            .clickable { booklists = booklists - booklist }
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        // The toolbar row is padded to stay above the system navigation bar.
        Row(
            Modifier
                .fillMaxWidth()
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                // 工具按钮横向可滚动，发送按钮始终可见。
                modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Image, book and booklist tools appear only on a top-level reply with an
                // uploader. Books and booklists also need their source and are left out in the
                // water section, while the emoji tool is always offered.
                if (isTopLevel && uploader != null) {
                    EditorToolButton(icon = Icons.Outlined.AddPhotoAlternate, text = "图片", onClick = picker.launch)
                    if (!isWater && bookSearcher != null) {
                        // Disabled once 10 books are attached.
                        EditorToolButton(
                            icon = Icons.Outlined.LibraryBooks,
                            text = "推书",
                            onClick = { showSearch = true },
                            active = false,
                            enabled = books.size < BOOKS_MAX,
                        )
                    }
                    // 书单（≤ BOOKLISTS_MAX）。
                    if (booklistRepository != null && !isWater) {
                        EditorToolButton(
                            icon = Icons.Outlined.Block,
                            text = "书单",
                            onClick = { showBooklistPicker = true },
                            active = false,
                            enabled = booklists.size < BOOKLISTS_MAX,
                        )
                    }
                }
                EditorToolButton(icon = Icons.Outlined.EmojiEmotions, text = "表情", onClick = { showEmoji = !showEmoji }, active = showEmoji)
            }
            Spacer(Modifier.width(NovelSpacing.s2))
            // Sends the trimmed text, the images and books as they stand, the reply-to id and the
            // booklists' ids. The reply-to id is null once the banner is cancelled.
            Button(
                onClick = { onPublish(text.text.trim(), images, books, replyToReplyId, booklists.map { it.booklistId }) },
                modifier = Modifier.heightIn(min = 38.dp).widthIn(min = 68.dp),
                enabled = canPublish,
                contentPadding = PaddingValues(horizontal = 16.dp),
            ) {
                Text(
                    if (submitting) "发布中…" else "发送",
                    softWrap = false,
                    maxLines = 1,
                    style = TextStyle(fontSize = 14.sp),
                )
            }
        }
    }

    // 工具栏触发 → 推书搜索对话框。
    if (showSearch && bookSearcher != null) {
        // A book already attached, or one beyond the cap, is not added; the dialog closes either
        // way.
        BookSearchDialog(
            searcher = bookSearcher,
            onDismiss = { showSearch = false },
            onPick = { book, reason ->
                if (books.size < BOOKS_MAX && books.none { it.book.bookId == book.bookId }) {
                    books = books + DraftBookCard(book, reason)
                }
                showSearch = false
            },
        )
    }
}

/**
 * Shown above the text while a reply-to nick is set; its close mark calls onCancel.
 */
@Composable
private fun ReplyToBanner(nick: String, onCancel: () -> Unit) {
    val extended = NovelTheme.extended
    val community = NovelTheme.community
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(community.main.copy(alpha = 0.08f))
            .padding(start = NovelSpacing.s3, top = NovelSpacing.s2, end = NovelSpacing.s2, bottom = NovelSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "正在回复 @$nick",
            modifier = Modifier.weight(1f),
            color = community.main,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = textStyleOf(12.sp, FontWeight.SemiBold, 1.4f),
        )
        Box(
            modifier = Modifier.size(22.dp).clip(CircleShape).clickable(onClick = onCancel),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Filled.Close, contentDescription = "取消回复", tint = extended.textMid, modifier = Modifier.size(15.dp))
        }
    }
}

/** Toolbar button: icon + label; tinted when [active], dimmed when not [enabled]. 工具栏按钮。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditorToolButton(
    icon: ImageVector,
    text: String,
    onClick: () -> Unit,
    active: Boolean = false,
    enabled: Boolean = true,
) {
    val extended = NovelTheme.extended
    val community = NovelTheme.community
    // Disabled wins over active: a disabled tool is dimmed even while its panel is open.
    val tint = if (!enabled) extended.textDis else if (active) community.main else extended.textMid
    Surface(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(10.dp),
        color = Color.Transparent,
    ) {
        Row(
            Modifier.padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = tint)
            Spacer(Modifier.size(NovelSpacing.s1))
            Text(text, color = tint, maxLines = 1, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/** Pasted book card inside the composer with a remove button. 编辑器内的推书卡（可移除）。 */
@Composable
private fun DraftBookCardItem(card: DraftBookCard, onRemove: () -> Unit) {
    Box(Modifier.fillMaxWidth()) {
        // Books not flagged original are shown with the CLASSIC origin.
        BookCard(
            title = card.book.title,
            author = card.book.author,
            genre = card.book.genre,
            coverUrl = card.book.coverUrl,
            wordCount = card.book.wordCount,
            wordCountSource = card.book.wordCountSource,
            rating = card.book.ratingSummary.average,
            ratingCount = card.book.ratingSummary.count,
            sourcePlatform = card.book.sourcePlatform,
            origin = if (card.book.isOriginal) BookOrigin.ORIGINAL else BookOrigin.CLASSIC,
            reason = card.reason,
            summary = card.book.summary,
        )
        // 右上角移除按钮，浮在 BookCard 之上。
        Box(
            modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).size(20.dp)
                .clip(CircleShape).background(Color.Black.copy(alpha = 0.55f)).clickable(onClick = onRemove),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Filled.Close, "移除推书", tint = Color.White, modifier = Modifier.size(13.dp)) }
    }
}

@Composable
private fun ReplyTextField(text: String, onTextChange: (String) -> Unit, focusRequester: FocusRequester) {
    OutlinedTextField(
        value = text,
        onValueChange = { if (it.length <= REPLY_TEXT_MAX) onTextChange(it) },
        modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
        placeholder = { Text("说点什么…") },
        supportingText = { Text("${text.length} / $REPLY_TEXT_MAX") },
        maxLines = 4,
        minLines = 2,
    )
}
