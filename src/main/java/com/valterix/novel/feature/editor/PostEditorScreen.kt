/*
 * Builds the Compose screen for writing a new post or a reply, with a title (posts only), body
 * text, images, recommended books, booklists and an emoji panel. Title and body live in saveable
 * state, and the attachment lists live in plain remembered state. When a draft store is given, one
 * effect loads the draft for the key and a second one writes it back after 800 ms without edits,
 * gated by a ready flag so loading always comes first. Publishing is enabled only when the derived
 * checks pass, and then the trimmed fields go to onPublish. The private composables below draw the
 * rows, toolbar buttons, dividers and draft hint.
 */
package com.valterix.novel.feature.editor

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoStories
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Restore
import androidx.compose.material.icons.outlined.SentimentSatisfied
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.network.BooklistSummaryDto
import com.valterix.novel.core.prefs.DraftStore
import com.valterix.novel.core.prefs.PostDraft
import com.valterix.novel.core.prefs.PostDraftBook
import com.valterix.novel.core.ui.EmojiCatalog
import com.valterix.novel.core.ui.components.CommunityButton
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import com.valterix.novel.feature.booklist.BooklistPickerDialog
import com.valterix.novel.feature.detail.BookSearchDialog
import com.valterix.novel.feature.detail.BookSearcher
import com.valterix.novel.feature.detail.DraftBookCard
import com.valterix.novel.feature.detail.ImageUploader
import com.valterix.novel.feature.detail.ReplyAttachGrid
import com.valterix.novel.feature.detail.ReplyImage
import com.valterix.novel.feature.detail.rememberAttachImageController
import com.valterix.novel.feature.detail.toDraftBookCard

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.delay

/**
 * Title limits apply to the trimmed text and both ends are inclusive. For example "  ab " trims to
 * 2 characters and passes, while a 61-character title fails. Replies skip the check entirely.
 */
private const val MIN_TITLE = 2
private const val MAX_TITLE = 60
/**
 * Only the toolbar buttons read these caps. A button is disabled once its count equals its cap, so
 * with 9 images the image tool stops responding and shows the badge "9".
 */
private const val MAX_IMAGES = 9
private const val MAX_BOOKS = 10
private const val MAX_BOOKLISTS = 10

/**
 * 发帖 / 回帖编辑器。回复态（[mode] = `"reply"`）不显示标题输入。
 * [draftStore] 非空时按 [draftKey] 读取草稿并防抖自动保存；为空时不读写草稿。
 */
@Composable
internal fun PostEditorScreen(
    sectionLabel: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    mode: String = "post",
    isWater: Boolean = false,
    publishing: Boolean = false,
    publishError: String? = null,
    onPublish: (
        title: String,
        content: String,
        imageUrls: List<String>,
        books: List<DraftBookCard>,
        booklistIds: List<String>,
    ) -> Unit = { _, _, _, _, _ -> },
    booklistRepository: BooklistRepository? = null,
    bookSearcher: BookSearcher = EmptyBookSearcher,
    imageUploader: ImageUploader? = null,
    draftStore: DraftStore? = null,
    draftKey: String = "",
) {
    val extended = NovelTheme.extended
    // Any mode other than exactly "reply" is treated as a new post, including unknown strings.
    val isReply = mode == "reply"
    // Title and body use TextFieldValue.Saver, so text, cursor and selection survive recreation.
    // The lists below use plain remember, so after recreation they come back only through the
    // draft load.
    var title by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    var content by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue("")) }
    // Every change replaces these lists with new instances instead of mutating them, which is what
    // lets the keyed effects below notice edits.
    var images by remember { mutableStateOf(listOf<ReplyImage>()) }
    var books by remember { mutableStateOf(listOf<DraftBookCard>()) }
    var searchOpen by remember { mutableStateOf(false) }
    var booklistOpen by remember { mutableStateOf(false) }
    var booklists by remember { mutableStateOf(listOf<BooklistSummaryDto>()) }
    var emojiOpen by remember { mutableStateOf(false) }
    // Zero means "nothing saved yet". DraftHintBar turns it into the initial prompt instead of a
    // clock time.
    var savedAtMs by remember { mutableStateOf(0L) }

    // 无草稿存储时直接视为已就绪；否则等草稿读取完成后才开始自动保存。
    var draftReady by remember { mutableStateOf(draftStore == null) }

    // Runs once per draftKey/store pair. With no store it only flips the ready flag, so the
    // autosave effect returns at its first check.
    LaunchedEffect(draftKey, draftStore) {
        val store = draftStore ?: run {
            draftReady = true
            return@LaunchedEffect
        }
        val saved = store.read(draftKey)
        if (saved != null) {
            // Blank saved fields are skipped so they do not wipe text already in the field.
            // Restored text gets a collapsed selection at its length, which puts the cursor at the
            // end.
            if (saved.title.isNotBlank()) {
                title = TextFieldValue(saved.title, TextRange(saved.title.length))
            }
            if (saved.content.isNotBlank()) {
                content = TextFieldValue(saved.content, TextRange(saved.content.length))
            }
            // 远端 URL 与站内相对路径视为已上传；其余本机 URI 已失效，标记为失败。
            images = saved.imageUris.map { uri ->
                val verifiedRemote = uri.startsWith("http://") ||
                    uri.startsWith("https://") ||
                    uri.startsWith("/")
                ReplyImage(
                    uri,
                    1f,
                    if (verifiedRemote) uri else null,
                    !verifiedRemote,
                    if (verifiedRemote) null else "本机图片已失效，请重新选择",
                )
            }
            // Each saved book goes through toDraftBookCard, so the recommendation reason written
            // by the autosave below comes back with the card.
            books = saved.books.map(::toDraftBookCard)
            // Booklists are replaced only when the draft holds some, so an empty saved list leaves
            // the current selection alone.
            if (saved.booklists.isNotEmpty()) {
                booklists = saved.booklists
            }
            // Restoring the stored timestamp makes the hint show when the draft was last written,
            // not the prompt text.
            savedAtMs = saved.savedAtEpochMs
        }
        // Set after the read even when no draft exists. Until this point the autosave effect
        // returns early, so the blank starting fields cannot clear the stored draft.
        draftReady = true
    }
    // Keyed on every field that goes into the draft, so each edit cancels the pending run and
    // restarts the 800 ms wait. Only a pause of 800 ms with no further change reaches the write.
    // Waiting on draftReady keeps the empty starting state from overwriting or clearing a stored
    // draft before it has been loaded.
    // Nothing is saved while a publish runs, so a published post does not come back as a draft.
    LaunchedEffect(title, content, images, books, draftReady, booklists, publishing) {
        if (draftStore == null || !draftReady || publishing) return@LaunchedEffect
        // Worked timing: edits at t=0 ms and t=500 ms restart this effect twice, the first wait is
        // cancelled, and the write happens near t=1300 ms.
        delay(800)
        // Only images with a remote URL are stored, so uploading or failed images are dropped. For
        // example, with three images of which one finished uploading, the draft keeps one URL. The
        // timestamp is taken at write time.
        val draft = PostDraft(
            title.text,
            content.text,
            images.mapNotNull { it.remoteUrl },
            books.map {
                PostDraftBook(it.book.bookId, it.book.title, it.book.author, it.reason, it.book.coverUrl)
            },
            booklists,
            System.currentTimeMillis(),
        )
        // When the built draft reports itself empty, the stored entry is cleared instead of
        // written, and the hint returns to its prompt.
        if (draft.isEmpty) {
            draftStore.clear(draftKey)
            savedAtMs = 0L
        } else {
            draftStore.write(draftKey, draft)
            savedAtMs = draft.savedAtEpochMs
        }
    }

    // The controller gets a getter and a setter over images, so it always reads the current list
    // and replaces it as a whole. Its launch and retry are wired to the image tool and the grid
    // below.
    val imageAttach = rememberAttachImageController({ images }, { images = it }, imageUploader)

    // 附件展示顺序：图片键 "img:<uri>" 在前，书卡键 "book:<bookId>" 在后。
    var attachOrder by remember { mutableStateOf(listOf<String>()) }
    // Keys are always images first, then books, in list order. The equality check avoids assigning
    // an equal list.
    LaunchedEffect(images, books) {
        val next = images.map { "img:${it.uri}" } + books.map { "book:${it.book.bookId}" }
        // Because the state updates in an effect after composition, for one frame after an edit
        // attachOrder can still name an entry that was already removed. The rendering code below
        // tolerates this.
        if (next != attachOrder) {
            attachOrder = next
        }
    }

    // Worked cases: in a reply this is always true, "a" fails with trimmed length 1, and "  "
    // fails with trimmed length 0.
    val titleValid = isReply || title.text.trim().length in MIN_TITLE..MAX_TITLE
    // Counts every image not marked uploaded, both in-progress and failed ones, so a single failed
    // image holds publishing back.
    val pendingUploads = images.count { !it.uploaded }
    // Booklists alone do not count as a body, so a post with only a booklist selected cannot be
    // published.
    val hasBody = content.text.isNotBlank() || images.isNotEmpty() || books.isNotEmpty()
    // All four must hold. While publishing is true the button stays off, which blocks a second
    // submit.
    val canPublish = titleValid && hasBody && !publishing && pendingUploads == 0

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            ScreenBar(
                title = if (isReply) "回复 #3" else "发布新帖 · $sectionLabel",
                onBack = onBack,
            )
        },
        containerColor = extended.bgApp,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(MaterialTheme.colorScheme.surface)
                .imePadding()
                .verticalScroll(rememberScrollState()),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface),
            ) {
                // 回复态顶部的引用块
                if (isReply) {
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
                        shape = MaterialTheme.shapes.medium,
                        color = extended.bgSurface2,
                    ) {
                        Text(
                            text = "@示例书友 同意，例子比定义好用。",
                            modifier = Modifier.padding(NovelSpacing.s3),
                            color = extended.textMid,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }

                // 标题区（回复无标题）
                if (!isReply) {
                    BasicTextField(
                        value = title,
                        onValueChange = { title = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = NovelDimens.gutter, vertical = 16.dp),
                        textStyle = TextStyle(
                            color = extended.textHi,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.SemiBold,
                            lineHeight = 30.sp,
                        ),
                        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                        decorationBox = { inner ->
                            Box {
                                // The placeholder is drawn before inner() inside the Box, so the
                                // real field is drawn on top of it. It disappears as soon as any
                                // character exists, including a space.
                                if (title.text.isEmpty()) {
                                    Text(
                                        text = "请输入完整帖子标题（2–60 字）",
                                        color = extended.textDis,
                                        style = TextStyle(
                                            fontSize = 22.sp,
                                            fontWeight = FontWeight.SemiBold,
                                            lineHeight = 30.sp,
                                        ),
                                    )
                                }
                                inner()
                            }
                        },
                    )
                    // The error appears only once something is typed. An empty title shows no
                    // error but still keeps canPublish false, while a whitespace-only title shows
                    // the error.
                    if (title.text.isNotEmpty() && !titleValid) {
                        Text(
                            text = "标题需 2–60 字",
                            modifier = Modifier.padding(horizontal = NovelDimens.gutter),
                            color = extended.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Hairline()
                }

                // 正文区
                BasicTextField(
                    value = content,
                    onValueChange = { content = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = if (isReply) 140.dp else 220.dp)
                        .padding(horizontal = NovelDimens.gutter, vertical = 16.dp),
                    textStyle = TextStyle(color = extended.textHi, fontSize = 17.sp, lineHeight = 28.sp),
                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                    decorationBox = { inner ->
                        Box {
                            // The 200–2000 figure appears only in this placeholder. canPublish
                            // does not check the body length.
                            if (content.text.isEmpty()) {
                                Text(
                                    text = "请输入正文（建议 200–2000 字）",
                                    color = extended.textDis,
                                    style = TextStyle(fontSize = 17.sp, lineHeight = 28.sp),
                                )
                            }
                            inner()
                        }
                    },
                )

                // 附件区：连续的图片合并成一组网格，每张书卡单独一行。
                if (attachOrder.isNotEmpty()) {
                    // Runs of consecutive image keys are collected with the "img:" prefix
                    // stripped. Each book key first flushes the run, then is added alone with its
                    // prefix kept. Example: [img:a, img:b, book:7] becomes [[a, b], [book:7]].
                    val groups = buildList<List<String>> {
                        var run = mutableListOf<String>()
                        for (key in attachOrder) {
                            if (key.startsWith("img:")) {
                                run.add(key.removePrefix("img:"))
                                continue
                            }
                            if (run.isNotEmpty()) {
                                add(run.toList())
                                run = mutableListOf()
                            }
                            add(listOf(key))
                        }
                        // Flushes the trailing image run, which would otherwise be lost when the
                        // order ends with images.
                        if (run.isNotEmpty()) {
                            add(run.toList())
                        }
                    }
                    for (group in groups) {
                        // Only book groups keep their prefix, which is how a book group is told
                        // apart from an image group here.
                        if (group.first().startsWith("book:")) {
                            val bookId = group.first().removePrefix("book:")
                            // The card is found by bookId, not by position. An index of -1, for a
                            // stale key from the lag noted above, simply draws nothing.
                            val index = books.indexOfFirst { it.book.bookId == bookId }
                            if (index >= 0) {
                                Box(modifier = Modifier.padding(horizontal = NovelDimens.gutter)) {
                                    // The number shown is 1-based. onRemove captures the position
                                    // found during this composition and drops the book at that
                                    // index.
                                    PickedBookRow(
                                        index = index + 1,
                                        title = books[index].book.title,
                                        reason = books[index].reason,
                                        onRemove = { books = books.filterIndexed { i, _ -> i != index } },
                                    )
                                }
                                Spacer(Modifier.height(NovelSpacing.s2))
                            }
                        } else {
                            // Filtering the full list keeps the images in their list order. An
                            // empty match, for stale keys, skips the grid and its spacer.
                            val uris = group.toSet()
                            val groupImages = images.filter { it.uri in uris }
                            if (groupImages.isNotEmpty()) {
                                Box(modifier = Modifier.padding(horizontal = NovelDimens.gutter)) {
                                    ReplyAttachGrid(
                                        groupImages,
                                        { i ->
                                            val removed = groupImages[i]
                                            // The grid reports an index into groupImages, not into
                                            // images, so removal goes by URI. Every image sharing
                                            // that URI is removed.
                                            images = images.filter { it.uri != removed.uri }
                                        },
                                        imageAttach.retry,
                                    )
                                }
                                Spacer(Modifier.height(NovelSpacing.s2))
                            }
                        }
                    }
                }

                // 上传未完成时提示，发布按钮同时禁用
                if (pendingUploads > 0) {
                    // If any image has failed, the retry/remove text in the error color takes
                    // priority over the "still uploading" text, and the count still includes
                    // in-progress images.
                    Text(
                        text = if (images.any { it.failed }) {
                            "有 $pendingUploads 张图片未上传成功：点击缩略图可重试，或删除后重新选择。"
                        } else {
                            "正在上传 $pendingUploads 张图片，完成后即可发布。"
                        },
                        modifier = Modifier.padding(horizontal = NovelDimens.gutter),
                        color = if (images.any { it.failed }) extended.error else extended.textLow,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.height(NovelSpacing.s2))
                }

                // 表情面板：每行 10 个，点选追加到正文末尾
                if (emojiOpen) {
                    Column(modifier = Modifier.padding(horizontal = NovelDimens.gutter)) {
                        // Emoji are split into rows of 10 weighted cells. For example 23 emoji
                        // give rows of 10, 10 and 3.
                        EmojiCatalog.all.chunked(10).forEach { row ->
                            Row(modifier = Modifier.fillMaxWidth()) {
                                row.forEach { emoji ->
                                    Box(
                                        modifier = Modifier
                                            .weight(1f)
                                            .heightIn(min = 40.dp)
                                            .clickable {
                                                // The emoji is always appended to the end of the
                                                // body, whatever the cursor or selection, and the
                                                // cursor is then moved to the new end.
                                                val next = content.text + emoji
                                                content = TextFieldValue(next, TextRange(next.length))
                                            },
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        Text(text = emoji, style = TextStyle(fontSize = 22.sp))
                                    }
                                }
                                // A short last row is padded with weighted spacers, 7 for a row of
                                // 3, so its cells keep the same width as full rows.
                                repeat(10 - row.size) {
                                    Spacer(Modifier.weight(1f))
                                }
                            }
                        }
                    }
                }

                Hairline()

                // 工具栏：图片 / 推书 / 书单 / 表情 + 正文字数
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = NovelDimens.gutter, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The badge is hidden at zero. Disabling happens at MAX_IMAGES, so up to 9
                    // images can be attached through this button.
                    EditorTool(
                        icon = Icons.Outlined.Image,
                        label = "图片",
                        onClick = imageAttach.launch,
                        enabled = images.size < MAX_IMAGES,
                        badge = if (images.isEmpty()) null else images.size.toString(),
                    )
                    // In water sections the book and booklist tools are not shown at all. Any
                    // books or booklists already loaded from a draft still render and are still
                    // sent on publish.
                    if (!isWater) {
                        EditorTool(
                            icon = Icons.Outlined.AutoStories,
                            label = "推书",
                            onClick = { searchOpen = true },
                            enabled = books.size < MAX_BOOKS,
                            badge = if (books.isEmpty()) null else books.size.toString(),
                        )
                    }
                    // The booklist tool also needs a repository, because the picker dialog below
                    // reads from it.
                    if (!isWater && booklistRepository != null) {
                        EditorTool(
                            icon = Icons.Outlined.MenuBook,
                            label = "书单",
                            onClick = { booklistOpen = true },
                            enabled = booklists.size < MAX_BOOKLISTS,
                            badge = if (booklists.isEmpty()) null else booklists.size.toString(),
                        )
                    }
                    // This tool is never disabled. Its active flag only switches it to the primary
                    // color while the panel is open.
                    EditorTool(
                        icon = Icons.Outlined.SentimentSatisfied,
                        label = "表情",
                        onClick = { emojiOpen = !emojiOpen },
                        active = emojiOpen,
                    )
                    Spacer(Modifier.weight(1f))
                    // The count is String.length, which counts UTF-16 units, so an emoji outside
                    // the basic plane adds 2 to it.
                    Text(
                        text = "${content.text.length} 字",
                        color = extended.textLow,
                        style = MaterialTheme.typography.bodySmall.asNumStyle(),
                    )
                }

                // 已选书单：点击移除
                if (booklists.isNotEmpty()) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = NovelDimens.gutter),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // Tapping a chip removes the first booklist equal to it, using List minus
                        // on a single element.
                        booklists.forEach { booklist ->
                            Text(
                                text = "《${booklist.title}》✕",
                                modifier = Modifier
                                    .clip(RoundedCornerShape(6.dp))
                                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
                                    .clickable { booklists = booklists - booklist }
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                                color = MaterialTheme.colorScheme.primary,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                    Spacer(Modifier.height(6.dp))
                }

                if (isWater) {
                    Text(
                        text = "水区禁止推书：本区发帖不提供添加书籍、书单入口。",
                        modifier = Modifier.padding(horizontal = NovelDimens.gutter),
                        color = extended.textLow,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                // The picker receives the ids of the current selection. Its first callback
                // replaces the whole list and closes the dialog, and its second callback only
                // closes it.
                if (booklistOpen && booklistRepository != null) {
                    BooklistPickerDialog(
                        booklistRepository,
                        booklists.map { it.booklistId },
                        { picked ->
                            booklists = picked
                            booklistOpen = false
                        },
                        { booklistOpen = false },
                    )
                }

                Hairline()

                // 底部：草稿提示 + 发布错误 + 发布按钮
                Column(
                    modifier = Modifier.padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s4),
                ) {
                    // With no draft store the hint says drafts are not saved, whatever savedAtMs
                    // holds.
                    DraftHintBar(savedAtMs = savedAtMs, enabled = draftStore != null)
                    publishError?.let {
                        Spacer(Modifier.height(NovelSpacing.s2))
                        Text(
                            text = it,
                            color = extended.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    Spacer(Modifier.height(NovelSpacing.s3))
                    // canPublish goes in as the fourth argument, next to the label, the click
                    // handler and the full-width modifier.
                    CommunityButton(
                        if (publishing) "发布中…" else "发布",
                        {
                            // Title and body are trimmed here. Images go out as remote URLs only,
                            // books as whole cards, and booklists as their ids.
                            onPublish(
                                title.text.trim(),
                                content.text.trim(),
                                images.mapNotNull { it.remoteUrl },
                                books,
                                booklists.map { it.booklistId },
                            )
                        },
                        Modifier.fillMaxWidth(),
                        canPublish,
                    )
                    Spacer(Modifier.height(NovelSpacing.s4))
                }
            }
        }
    }

    // 推书弹窗：已选过的书不重复加入
    if (searchOpen) {
        // The dialog closes after every pick. A book whose bookId is already listed is ignored, so
        // the reason typed for it is dropped.
        BookSearchDialog(
            bookSearcher,
            { searchOpen = false },
            { book, reason ->
                if (books.none { it.book.bookId == book.bookId }) {
                    books = books + DraftBookCard(book, reason)
                }
                searchOpen = false
            },
        )
    }
}

/** 字段 label：名称 + 必填星号 + 右侧可选的提示文字。 */
@Composable
private fun FieldLabel(
    label: String,
    required: Boolean = false,
    trailing: String? = null,
    trailingError: Boolean = false,
) {
    val extended = NovelTheme.extended
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = extended.textMid,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Medium),
        )
        // A required field gets a red star right after its label.
        if (required) {
            Text(
                text = " *",
                color = extended.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The weighted spacer pushes the trailing text to the right edge, and it is laid out even
        // when there is no trailing text.
        Spacer(Modifier.weight(1f))
        if (trailing != null) {
            Text(
                trailing,
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                color = if (trailingError) extended.error else extended.textLow,
            )
        }
    }
    // The spacer sits outside the Row, so every caller gets a fixed gap below the label.
    Spacer(Modifier.height(NovelSpacing.s2))
}

/** 已选书卡行：序号 + 书名与推荐理由 + 右侧 × 移除。 */
@Composable
private fun PickedBookRow(
    index: Int,
    title: String,
    reason: String,
    onRemove: () -> Unit,
) {
    val extended = NovelTheme.extended
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium,
        color = extended.bgSurface2,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = NovelSpacing.s3, vertical = NovelSpacing.s2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shows the 1-based position passed in by the caller, in monospace.
            Text(
                index.toString(),
                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                color = extended.textLow,
            )
            Spacer(Modifier.width(NovelSpacing.s3))
            Column(modifier = Modifier.weight(1f)) {
                // The title is cut to one line and the reason to two, both with an ellipsis, so a
                // long reason cannot make the row grow without limit.
                Text(
                    title,
                    style = MaterialTheme.typography.bodyMedium,
                    color = extended.textHi,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    reason,
                    style = MaterialTheme.typography.bodySmall,
                    color = extended.textLow,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Only the × text is clickable, so tapping the rest of the card does nothing.
            Text(
                text = "×",
                modifier = Modifier.clickable(onClick = onRemove),
                color = extended.textLow,
                style = TextStyle(fontSize = 14.sp),
            )
        }
    }
}

/** 草稿自动保存提示：图标 + 保存状态文字。 */
@Composable
private fun DraftHintBar(savedAtMs: Long, enabled: Boolean) {
    val extended = NovelTheme.extended
    // Order matters: the disabled case is checked first, so a store-less screen never shows a
    // time. A value of 0 or below shows the prompt, and anything else is formatted as local HH:mm.
    val label = when {
        !enabled -> "当前场景不保存草稿"
        savedAtMs <= 0L -> "编辑内容会自动保存为草稿"
        else -> "已自动保存草稿 · ${formatClock(savedAtMs)}"
    }
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Icon(
            imageVector = Icons.Outlined.Restore,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = extended.textDis,
        )
        Text(text = label, style = MaterialTheme.typography.bodySmall, color = extended.textLow)
    }
}

/** 本地时区的 HH:mm。 */
private fun formatClock(epochMs: Long): String =
    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(epochMs))

/** 结果行：左侧弱字 label，右侧强字 value。 */
@Composable
private fun ResultRow(label: String, value: String) {
    val extended = NovelTheme.extended
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = NovelSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = label, style = MaterialTheme.typography.bodySmall, color = extended.textLow)
        // The spacer pushes value to the right edge, so label and value sit at opposite ends of
        // the row.
        Spacer(Modifier.weight(1f))
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
            color = extended.textHi,
        )
    }
}

/**
 * Draws a 1 dp divider inset by the gutter on both sides, used between the title, the body, the
 * toolbar and the footer.
 */
@Composable
private fun Hairline() {
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = NovelDimens.gutter),
        thickness = 1.dp,
        color = NovelTheme.extended.divider,
    )
}

/** 工具栏按钮：图标 + 标签 + 可选计数角标。 */
@Composable
private fun EditorTool(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    enabled: Boolean = true,
    badge: String? = null,
    active: Boolean = false,
) {
    val extended = NovelTheme.extended
    // The disabled color wins over the active one, so a tool that is both disabled and active is
    // drawn as disabled.
    val color = when {
        !enabled -> extended.textDis
        active -> MaterialTheme.colorScheme.primary
        else -> extended.textMid
    }
    // clickable(enabled) makes a disabled tool ignore taps. The minimum height of 36 dp keeps the
    // tap target usable even when the text is small.
    Row(
        modifier = Modifier
            .heightIn(min = 36.dp)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(19.dp),
            tint = color,
        )
        Text(
            text = label,
            style = TextStyle(fontSize = 13.sp),
            color = color,
        )
        // The badge uses the same color as the icon and the label, so it dims together with a
        // disabled tool.
        if (badge != null) {
            Text(
                text = badge,
                style = MaterialTheme.typography.bodySmall.asNumStyle(),
                color = color,
            )
        }
    }
}
