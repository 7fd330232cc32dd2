/*
 * Shows a modal bottom sheet with one book comment at the top, its replies as a flat list below,
 * and a reply composer pinned to the bottom. The draft, reply target, submitting flag, error text
 * and emoji-panel flag are remembered per comment.commentId; the layout reads them and three local
 * helpers change them. Tapping a reply calls focusReplyTo, tapping an emoji calls appendEmoji, and
 * the send button calls publishReply. publishReply posts in a coroutine through onSubmit or the
 * repository, and on success clears the composer before calling onPublished and onMessage.
 * SheetParentComment draws the top comment and opens its author's profile through
 * LocalOpenUserProfile.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.Mood
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.ui.EmojiCatalog
import com.valterix.novel.core.ui.components.LocalOpenUserProfile
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelExtendedColors
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import com.valterix.novel.core.ui.util.formatRelativeDay

import kotlinx.coroutines.launch

/**
 * 评论回复面板。
 * 抽屉式底部面板，回复为平铺列表（不嵌套）；
 * 底部固定评论输入框，设置回复目标时显示"回复中"指示条（可取消回复目标）；
 * 工具条提供表情插入。
 *
 * 提交优先走 onSubmit，否则回退到 bookRepository.addComment(parentCommentId)。
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun CommentRepliesSheet(
    bookId: String = "",
    comment: BookComment,
    bookRepository: BookRepository? = null,
    onDismiss: () -> Unit,
    onPublished: () -> Unit,
    onMessage: (String) -> Unit = {},
    /**
     * 回复条目删除回调。为 null 时不渲染删除入口。
     */
    onDelete: ((BookComment) -> Unit)? = null,
    /**
     * 提交回调：以回复目标（未设置时为本条）为 parent 提交回复；注入则优先于 bookRepository 调用。
     */
    onSubmit: (suspend (parentCommentId: String, content: String) -> ApiResult<Unit>)? = null,
) {
    // Theme colour sets are read once per composition and captured by the lambdas below; extended
    // is also passed down to SheetParentComment.
    val extended = NovelTheme.extended
    val community = NovelTheme.community
    val scope = rememberCoroutineScope()
    // Keying on comment.commentId throws away target, draft, flags and error when the sheet is
    // shown for a different comment, so nothing carries over between threads. A null target means
    // replies go to the sheet's own comment.
    var replyTarget by remember(comment.commentId) { mutableStateOf<BookComment?>(null) }
    // Held as a TextFieldValue rather than a String so appendEmoji can also set the cursor
    // position.
    var input by remember(comment.commentId) { mutableStateOf(TextFieldValue("")) }
    // Guards against double posting: publishReply returns early while this is true and the send
    // button is disabled.
    var submitting by remember(comment.commentId) { mutableStateOf(false) }
    var submitError by remember(comment.commentId) { mutableStateOf<String?>(null) }
    var emojiOpen by remember(comment.commentId) { mutableStateOf(false) }
    // Not keyed on the comment; it must stay attached to the OutlinedTextField through the
    // focusRequester modifier for requestFocus in focusReplyTo to work.
    val focusRequester = remember { FocusRequester() }
    // May be null when no keyboard controller is provided, hence the safe call in focusReplyTo.
    val keyboardController = LocalSoftwareKeyboardController.current

    /** 将某条回复设为回复目标，并聚焦输入框、弹出键盘。 */
    fun focusReplyTo(target: BookComment) {
        replyTarget = target
        // Clears an error left from an earlier attempt so it is not shown against the newly chosen
        // target.
        submitError = null
        focusRequester.requestFocus()
        keyboardController?.show()
    }

    /** 发布回复：onSubmit 优先，否则 bookRepository.addComment(parentCommentId)。 */
    fun publishReply() {
        // The trimmed text is what gets sent, so "  hi \n" posts "hi", and a draft of only
        // whitespace returns here without launching anything.
        val text = input.text.trim()
        // Second guard alongside the disabled button, covering any call that arrives while a
        // request is still running.
        if (text.isEmpty() || submitting) return
        submitting = true
        submitError = null
        // The scope belongs to this composition, so dismissing the sheet cancels a request still
        // in flight.
        scope.launch {
            // Read when the coroutine starts, not at click time: with reply R as target the parent
            // id is R.commentId; with no target it is comment.commentId.
            val parent = replyTarget ?: comment
            val resolvedParent = parent.commentId
            val result = when {
                // An injected onSubmit always wins; the repository branch runs only when onSubmit
                // is null and expects bookRepository to be supplied in that case. Replies sent
                // from this sheet never carry images.
                onSubmit != null -> onSubmit(resolvedParent, text)
                else -> bookRepository!!.addComment(
                    bookId = bookId,
                    content = text,
                    images = emptyList(),
                    parentCommentId = resolvedParent,
                )
            }
            when (result) {
                is ApiResult.Success -> {
                    // Success resets draft, target and emoji panel so the composer goes back to
                    // replying to the top comment; onPublished runs before onMessage.
                    input = TextFieldValue("")
                    replyTarget = null
                    emojiOpen = false
                    onPublished()
                    onMessage("回复成功")
                }
                is ApiResult.Failure -> {
                    // Failure keeps the draft and reply target so the user can retry; the message
                    // is shown above the composer.
                    submitError = result.error.message
                }
            }
            // Runs after either branch, re-enabling the send button.
            submitting = false
        }
    }

    /** 插入表情到输入草稿末尾。 */
    fun appendEmoji(emoji: String) {
        // Always appends at the end, ignoring the current cursor or selection, then puts the
        // cursor after the new text: draft "ab" plus a two-char emoji gives a cursor at 4.
        val text = input.text + emoji
        input = TextFieldValue(text, TextRange(text.length))
    }

    // 直接展开到约 86% 高度的抽屉
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = extended.bgApp,
    ) {
        // imePadding lifts the content above the keyboard, and the list below takes the leftover
        // height through weight(1f), so the composer stays pinned and visible while typing.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.86f)
                .imePadding(),
        ) {
            // 标题行：关闭按钮 + 回复总数
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = NovelSpacing.s2, vertical = NovelSpacing.s1),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Calls the same onDismiss as a swipe or scrim tap; the caller decides whether the
                // sheet leaves composition.
                IconButton(onClick = onDismiss) {
                    Icon(
                        Icons.Default.Close,
                        contentDescription = "关闭",
                        tint = extended.textMid,
                    )
                }
                // The count comes from the replies list passed in, so it changes only when the
                // caller supplies an updated comment.
                Text(
                    text = "全部 ${comment.replies.size} 条回复",
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Medium),
                    color = extended.textHi,
                )
                Spacer(modifier = Modifier.weight(1f))
            }
            HorizontalDivider(color = extended.divider, thickness = 1.dp)

            // 平铺回复列表（不嵌套）
            LazyColumn(
                modifier = Modifier.weight(1f),
            ) {
                // Fixed string keys let the header items keep their identity while reply items,
                // keyed by commentId, are added or removed.
                item(key = "sheet-parent") {
                    SheetParentComment(comment, extended)
                    HorizontalDivider(color = extended.divider, thickness = 1.dp)
                }
                item(key = "sheet-label") {
                    Text(
                        text = "${comment.replies.size} 条回复",
                        style = TextStyle(
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        ),
                        color = extended.textLow,
                        modifier = Modifier
                            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
                    )
                }
                // LazyColumn requires unique keys, so comment.replies must not contain two replies
                // with the same commentId.
                items(comment.replies, key = { it.commentId }) { reply ->
                    // 点击回复条目将其设为回复目标
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clickable { focusReplyTo(reply) }
                            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = reply.authorNickname ?: "匿名读者",
                                style = TextStyle(fontSize = 12.5.sp, fontWeight = FontWeight.Medium),
                                color = extended.textHi,
                            )
                            Spacer(Modifier.weight(1f))
                            Text(
                                text = formatRelativeDay(reply.createdAt),
                                style = TextStyle(fontSize = 10.5.sp).asNumStyle(),
                                color = extended.textLow,
                            )
                            // The delete entry appears only when onDelete is given; the sheet
                            // removes nothing itself, and the row disappears only when the caller
                            // passes a comment without it. The inner button consumes the tap, so
                            // deleting does not also set the reply target.
                            if (onDelete != null) {
                                IconButton(
                                    onClick = { onDelete(reply) },
                                    modifier = Modifier.size(28.dp),
                                ) { Icon(Icons.Default.Delete, contentDescription = "删除", tint = extended.textLow, modifier = Modifier.size(14.dp)) }
                            }
                        }
                        // Blank text is skipped, so an image-only reply shows just its image grid.
                        if (reply.content.isNotBlank()) {
                            Text(
                                text = reply.content,
                                style = TextStyle(fontSize = 14.sp, lineHeight = 23.8.sp),
                                color = extended.textMid,
                                modifier = Modifier.padding(top = NovelSpacing.s2),
                            )
                        }
                        // The spacer is added only together with the grid, so text-only replies
                        // get no extra gap.
                        if (reply.images.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(NovelSpacing.s2))
                            CommentImageGrid(urls = reply.images)
                        }
                    }
                    HorizontalDivider(color = extended.divider, thickness = 1.dp)
                }
            }

            // 输入区：错误提示 + 回复目标指示条 + 表情条 + 输入行
            Surface(color = MaterialTheme.colorScheme.surface) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
                ) {
                    // The error stays visible until the next publish attempt or the next
                    // focusReplyTo call clears it.
                    if (submitError != null) {
                        Text(
                            text = submitError.orEmpty(),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }

                    // 回复目标指示条：可取消
                    if (replyTarget != null) {
                        // replyTarget is a delegated var, so the null check above cannot
                        // smart-cast it; the value is copied into a local once.
                        val target = replyTarget!!
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = NovelSpacing.s1),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Limited to one line with an ellipsis; a null nickname falls back to
                            // a shorter anonymous label than the one used in the list.
                            Text(
                                "回复 @${target.authorNickname ?: "匿名"}：${summarize(target.content)}",
                                style = MaterialTheme.typography.labelMedium,
                                color = community.main,
                                modifier = Modifier.weight(1f),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // Cancelling the target keeps the draft; the next send goes to the top
                            // comment.
                            IconButton(onClick = { replyTarget = null }) {
                                Icon(Icons.Default.Close, contentDescription = "取消回复目标", tint = extended.textDis, modifier = Modifier.size(16.dp))
                            }
                        }
                    }

                    // 表情条：表情按钮切换显示
                    if (emojiOpen) {
                        FlowRow(
                            modifier = Modifier.fillMaxWidth().padding(vertical = NovelSpacing.s1),
                            horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                            verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                        ) {
                            // Every catalog entry becomes a tappable text; tapping appends it and
                            // leaves the panel open for further picks.
                            EmojiCatalog.all.forEach { emoji ->
                                Text(
                                    text = emoji,
                                    style = MaterialTheme.typography.bodyLarge,
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(8.dp))
                                        .clickable { appendEmoji(emoji) },
                                )
                            }
                        }
                    }

                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // 表情按钮：展开表情条时以 main 高亮
                        IconButton(onClick = { emojiOpen = !emojiOpen }) {
                            Icon(
                                Icons.Outlined.Mood,
                                contentDescription = "表情",
                                tint = if (emojiOpen) community.main else extended.textMid,
                            )
                        }
                        // The field grows up to four lines before scrolling; its placeholder names
                        // the reply target when one is set.
                        OutlinedTextField(
                            value = input,
                            onValueChange = { input = it },
                            modifier = Modifier.weight(1f).focusRequester(focusRequester),
                            textStyle = MaterialTheme.typography.bodySmall,
                            maxLines = 4,
                            placeholder = {
                                Text(
                                    text = replyTarget?.let { "回复 ${it.authorNickname ?: "这条回复"}…" } ?: "回复这条书评…",
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            },
                        )
                        Spacer(modifier = Modifier.width(NovelSpacing.s1))
                        Button(
                            onClick = { publishReply() },
                            enabled = input.text.isNotBlank() && !submitting,
                            shape = RoundedCornerShape(10.dp),
                            contentPadding = PaddingValues(horizontal = NovelSpacing.s3, vertical = NovelSpacing.s1),
                        ) {
                            // The label follows submitting, so it reverts to the idle text after
                            // either success or failure.
                            Text(
                                text = if (submitting) "发送中…" else "发送",
                                style = MaterialTheme.typography.labelLarge,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** 面板顶部的被回复评论：作者、时间、正文与图片。 */
@Composable
private fun SheetParentComment(
    comment: BookComment,
    extended: NovelExtendedColors,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
    ) {
        // Read here in composable scope because CompositionLocal values cannot be read inside the
        // click lambda.
        val openUserProfile = LocalOpenUserProfile.current
        Row(verticalAlignment = Alignment.CenterVertically) {
            // 作者有公开 ID 时可点击打开其主页
            Text(
                text = comment.authorNickname ?: "匿名读者",
                style = TextStyle(fontSize = 12.5.sp, fontWeight = FontWeight.Medium),
                color = extended.textHi,
                modifier = Modifier.clickable(enabled = !comment.authorPublicId.isNullOrBlank()) {
                    // The click is disabled when the id is null or blank, so only a non-blank id
                    // reaches openUserProfile; the safe call is still needed for the nullable
                    // type.
                    comment.authorPublicId?.let(openUserProfile)
                },
            )
        }
        // Unlike reply rows, where the time sits at the end of the author line, the top comment
        // shows it on its own line below the name.
        Text(
            text = formatRelativeDay(comment.createdAt),
            style = TextStyle(fontSize = 10.5.sp).asNumStyle(),
            color = extended.textLow,
            modifier = Modifier.padding(top = 2.dp),
        )
        // Blank content is skipped, so an image-only top comment shows just its images.
        if (comment.content.isNotBlank()) {
            Text(
                text = comment.content,
                style = TextStyle(fontSize = 14.sp, lineHeight = 23.8.sp),
                color = extended.textMid,
                modifier = Modifier.padding(top = NovelSpacing.s2),
            )
        }
        // The spacer is added only with the grid, matching the layout of reply rows.
        if (comment.images.isNotEmpty()) {
            Spacer(Modifier.height(NovelSpacing.s2))
            CommentImageGrid(urls = comment.images)
        }
    }
}
