/*
 * Draws the comment area of a book detail screen in Compose: top-level comment cards, reply rows,
 * an image grid, a paging footer and an emoji picker, plus a plain text-trimming helper. Each
 * composable only reads the data it is given and reports taps through callback lambdas, so it
 * holds no state of its own. CommentItem and CommentReplyRow both pass their images to
 * CommentImageGrid. Both also send a tapped author's public id to the handler from
 * LocalOpenUserProfile. Colours, spacing and sizes come from NovelTheme, NovelSpacing and
 * NovelDimens, so the parts stay visually consistent with each other.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.model.AuthorBadge
import com.valterix.novel.core.ui.EmojiCatalog
import com.valterix.novel.core.ui.components.AuthorBadgeIcons
import com.valterix.novel.core.ui.components.GifBadge
import com.valterix.novel.core.ui.components.LocalOpenUserProfile
import com.valterix.novel.core.ui.components.NovelImage
import com.valterix.novel.core.ui.components.SelectableText
import com.valterix.novel.core.ui.components.TagChip
import com.valterix.novel.core.ui.components.UserAvatar
import com.valterix.novel.core.ui.components.isGifUrl
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import com.valterix.novel.core.ui.util.formatRelativeDay

// Compose sub-components for the comment area.

/**
 * A single top-level comment: avatar, nickname, badges, source tag, date, body, images,
 * action row and a preview of up to four replies.
 */
@Composable
internal fun CommentItem(
    comment: BookComment,
    onLike: () -> Unit,
    onTip: () -> Unit,
    onReply: () -> Unit,
    onOpenImage: (List<String>, Int) -> Unit,
    onOpenReplies: () -> Unit,
    /** Tints the card background to draw attention to it. */
    highlighted: Boolean = false,
    /** When non-null, a 删除 action is shown that calls this. */
    onDelete: (() -> Unit)? = null,
    /** When false, the like action is hidden. */
    showLike: Boolean = true,
    /** When false, the tip action is hidden. */
    showTip: Boolean = true,
    /**
     * Tier badges of the commenter. When empty, up to two of the comment's own
     * text badges are shown as chips instead.
     */
    badgeItems: List<AuthorBadge> = emptyList(),
) {
    val extended = NovelTheme.extended
    // The profile opener comes from a composition local, so callers never pass it in. Every avatar
    // and nickname tap in this card sends authorPublicId to it.
    val openUserProfile = LocalOpenUserProfile.current
    // The background comes before the padding in the chain, so the highlight tint also covers the
    // padded edges of the card. When the card is not highlighted, a transparent background is
    // drawn instead, so the layout is the same either way.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (highlighted) extended.warningSoft.copy(alpha = 0.5f) else Color.Transparent
            )
            .padding(horizontal = NovelDimens.Gutter, vertical = NovelSpacing.S3),
    ) {
        Row(
            verticalAlignment = Alignment.Top,
        ) {
            // The avatar falls back to "匿名" while the nickname text falls back to "匿名读者". Tapping
            // is enabled only for a non-blank public id, and the let inside onClick also makes a
            // null id do nothing.
            UserAvatar(
                name = comment.authorNickname ?: "匿名",
                // Anonymous comments (no public id) are not clickable.
                modifier = Modifier.clickable(
                    enabled = !comment.authorPublicId.isNullOrBlank(),
                    onClick = { comment.authorPublicId?.let(openUserProfile) },
                ),
                size = 34.dp,
                avatarUrl = comment.authorAvatarUrl,
            )
            Spacer(Modifier.width(NovelSpacing.S2))
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The nickname is cut to one line with an ellipsis. It uses the same enabled
                    // rule as the avatar, so both open the same profile or neither does.
                    Text(
                        comment.authorNickname ?: "匿名读者",
                        style = MaterialTheme.typography.bodyMedium.copy(
                            fontWeight = FontWeight.SemiBold,
                        ),
                        color = extended.textHi,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.clickable(
                            enabled = !comment.authorPublicId.isNullOrBlank(),
                            onClick = { comment.authorPublicId?.let(openUserProfile) },
                        ),
                    )
                    // Tier badges win over the comment's text badges. With five AuthorBadge items,
                    // a cap of 3 is passed to AuthorBadgeIcons. With no tier badges and three text
                    // badges, only the first two become chips. With neither, nothing follows the
                    // name.
                    if (badgeItems.isNotEmpty()) {
                        Spacer(Modifier.width(4.dp))
                        AuthorBadgeIcons(badgeItems, size = 15.dp, max = 3)
                    } else {
                        comment.authorBadges.take(2).forEach { badge ->
                            Spacer(Modifier.width(4.dp))
                            TagChip(text = badge)
                        }
                    }
                    // Source tag: 「来自书单《xxx》」/「来自推书」.
                    val sourceLabel: String? = when {
                        // BOOKLIST is checked first, so a comment with that sourceType gets the
                        // booklist label even when fromFloorBook is true. A missing booklist title
                        // shows as 「来自书单《已删除》」.
                        comment.sourceType == "BOOKLIST" ->
                            "来自书单《${comment.sourceBooklistTitle ?: "已删除"}》"
                        // The floor-book label applies when either the boolean flag or the
                        // FLOOR_BOOK source type is set. Any other combination gives null and no
                        // chip.
                        comment.fromFloorBook || comment.sourceType == "FLOOR_BOOK" -> "来自推书"
                        else -> null
                    }
                    if (sourceLabel != null) {
                        Spacer(Modifier.width(4.dp))
                        TagChip(text = sourceLabel)
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The date uses the numeric style helper and the dimmest text colour. It sits
                    // alone on its own row under the name line.
                    Text(
                        formatRelativeDay(comment.createdAt),
                        style = TextStyle(fontSize = 10.5.sp).asNumStyle(),
                        color = extended.textDis,
                    )
                }
                Spacer(Modifier.height(NovelSpacing.S1))
                // The body goes through bodyAnnotated with an empty mention list. SelectableText
                // lets the reader select the text.
                SelectableText(
                    text = bodyAnnotated(
                        body = comment.content,
                        // BookComment carries no mentions.
                        mentions = emptyList(),
                    ),
                    style = TextStyle(
                        fontSize = 13.5.sp,
                        lineHeight = 21.6.sp,
                    ),
                    color = extended.textMid,
                )
                // The grid reports only an index. This lambda pairs that index with the full image
                // list, so tapping the third image calls onOpenImage(images, 2).
                if (comment.images.isNotEmpty()) {
                    Spacer(Modifier.height(NovelSpacing.S2))
                    CommentImageGrid(
                        urls = comment.images,
                        onImageClick = { idx -> onOpenImage(comment.images, idx) },
                    )
                }
                Spacer(Modifier.height(NovelSpacing.S1))
                // Action row: like / tip / delete / reply.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(NovelSpacing.S2),
                ) {
                    // The heart tint and the count colour both switch on likedByMe, so they always
                    // change together. The count shows likeCount as-is, including zero.
                    if (showLike) {
                        Surface(
                            onClick = onLike,
                            shape = RoundedCornerShape(50),
                            color = Color.Transparent,
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
                            ) {
                                // The icon has no content description because the count text
                                // beside it is what gets read.
                                Icon(
                                    Icons.Filled.Favorite,
                                    contentDescription = null,
                                    modifier = Modifier.size(13.dp),
                                    tint = if (comment.likedByMe) NovelTheme.community.main else extended.textLow,
                                )
                                Spacer(Modifier.width(3.dp))
                                Text(
                                    "${comment.likeCount}",
                                    style = TextStyle(fontSize = 11.5.sp).asNumStyle(),
                                    color = if (comment.likedByMe) NovelTheme.community.main else extended.textLow,
                                )
                            }
                        }
                    }
                    // The tip action shows tipAmount as a raw number. Its icon, unlike the like
                    // icon, carries the description 打赏记录.
                    if (showTip) {
                        Surface(
                            onClick = onTip,
                            shape = RoundedCornerShape(50),
                            color = Color.Transparent,
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
                            ) {
                                Icon(
                                    Icons.Filled.CardGiftcard,
                                    contentDescription = "打赏记录",
                                    modifier = Modifier.size(13.dp),
                                    tint = extended.textLow,
                                )
                                Spacer(Modifier.width(3.dp))
                                Text(
                                    "${comment.tipAmount}",
                                    style = TextStyle(fontSize = 11.5.sp).asNumStyle(),
                                    color = extended.textLow,
                                )
                            }
                        }
                    }
                    // Delete appears only when a handler is supplied, so callers control who may
                    // delete. The nullable lambda is smart-cast and passed straight to the
                    // Surface.
                    if (onDelete != null) {
                        Surface(
                            onClick = onDelete,
                            shape = RoundedCornerShape(50),
                            color = Color.Transparent,
                        ) {
                            Text(
                                "删除",
                                color = extended.error,
                                style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium),
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
                            )
                        }
                    }
                    // Reply is always shown, whatever the show flags say. It has only vertical
                    // padding, unlike the other actions, which also pad horizontally.
                    Surface(
                        onClick = onReply,
                        shape = RoundedCornerShape(50),
                        color = Color.Transparent,
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.padding(vertical = 4.dp),
                        ) {
                            Text(
                                "回复",
                                style = TextStyle(fontSize = 11.5.sp),
                                color = extended.textLow,
                            )
                        }
                    }
                }
            }
        }
        // Reply preview: up to four replies, the rest are reached through onOpenReplies.
        if (comment.replies.isNotEmpty()) {
            // take never returns more items than the list holds, so extraCount is never negative.
            // For example, two replies under a larger preview size give an extraCount of 0.
            val repliesShown = comment.replies.take(COMMENT_REPLY_PREVIEW_SIZE)
            val extraCount = comment.replies.size - repliesShown.size
            Spacer(Modifier.height(NovelSpacing.S2))
            // The start padding indents the preview under the text column instead of the avatar.
            // Clip comes before background so the tint has rounded corners, and the last padding
            // sits inside the tinted box.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 42.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(extended.bgSurface2)
                    .padding(horizontal = NovelSpacing.S3, vertical = NovelSpacing.S2),
                verticalArrangement = Arrangement.spacedBy(NovelSpacing.S2),
            ) {
                // Every preview line opens the full reply view through onOpenReplies. None of them
                // starts a reply to that specific reply.
                for (reply in repliesShown) {
                    Text(
                        text = buildAnnotatedString {
                            withStyle(
                                SpanStyle(
                                    color = NovelTheme.community.main,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            ) { append(reply.authorNickname ?: "匿名读者") }
                            // The nickname and content are joined with a full-width colon. A
                            // missing reply nickname falls back to 匿名读者.
                            withStyle(SpanStyle(color = extended.textMid)) { append("：") }
                            withStyle(SpanStyle(color = extended.textMid)) { append(reply.content) }
                        },
                        style = TextStyle(fontSize = 13.sp, lineHeight = 19.5.sp),
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(6.dp))
                            .clickable(onClick = onOpenReplies)
                            .padding(vertical = 2.dp),
                    )
                }
                // The link shows only when some replies are hidden. The number in it is
                // extraCount, the hidden replies only: with three hidden, it reads 查看全部 3 条回复 ›.
                if (extraCount > 0) {
                    Text(
                        "查看全部 $extraCount 条回复 ›",
                        style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium),
                        color = NovelTheme.community.main,
                        modifier = Modifier.clickable(onClick = onOpenReplies),
                    )
                }
            }
        }
    }
}

/**
 * A reply row: avatar, nickname, optional 「回复 X：」 prefix with the content, date,
 * images, and trailing delete / reply actions.
 */
@Composable
internal fun CommentReplyRow(
    reply: BookComment,
    onReply: () -> Unit = {},
    // When non-null, a 删除 action is shown that calls this.
    onDelete: (() -> Unit)? = null,
) {
    val extended = NovelTheme.extended
    val community = NovelTheme.community
    val openUserProfile = LocalOpenUserProfile.current
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        // Replies use a smaller 24dp avatar with the same rule: it is tappable only for a
        // non-blank authorPublicId.
        UserAvatar(
            name = reply.authorNickname ?: "匿名",
            modifier = Modifier.clickable(
                enabled = !reply.authorPublicId.isNullOrBlank(),
                onClick = { reply.authorPublicId?.let(openUserProfile) },
            ),
            size = 24.dp,
            avatarUrl = reply.authorAvatarUrl,
        )
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Here the nickname takes the community accent colour rather than textHi. This
                // sets reply authors apart from top-level commenters.
                Text(
                    reply.authorNickname ?: "匿名读者",
                    style = TextStyle(fontSize = 12.5.sp, fontWeight = FontWeight.SemiBold),
                    color = community.main,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.clickable(
                        enabled = !reply.authorPublicId.isNullOrBlank(),
                        onClick = { reply.authorPublicId?.let(openUserProfile) },
                    ),
                )
            }
            // The 「回复 X：」 prefix is built only when replyToNickname is non-blank. For example,
            // target A with content hi renders as 回复 A：hi, and with no target just hi. The whole
            // body is a tap target for onReply.
            Text(
                buildAnnotatedString {
                    if (!reply.replyToNickname.isNullOrBlank()) {
                        withStyle(SpanStyle(color = extended.textDis)) {
                            append("回复 ")
                        }
                        withStyle(
                            SpanStyle(
                                color = community.main,
                                fontWeight = FontWeight.Medium,
                            )
                        ) {
                            append(reply.replyToNickname)
                        }
                        withStyle(SpanStyle(color = extended.textMid)) {
                            append("：")
                        }
                    }
                    withStyle(SpanStyle(color = extended.textMid)) {
                        append(reply.content)
                    }
                },
                style = TextStyle(fontSize = 14.sp, lineHeight = 22.4.sp),
                color = extended.textMid,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp)
                    .clickable(onClick = onReply),
            )
            // In a reply row the date sits below the body, while in CommentItem it sits above the
            // body.
            Text(
                formatRelativeDay(reply.createdAt),
                style = TextStyle(fontSize = 10.5.sp).asNumStyle(),
                color = extended.textLow,
                modifier = Modifier.padding(top = 2.dp),
            )
            // Reply images use four columns. No click handler is passed, so tapping a reply image
            // falls to the grid's default, which does nothing.
            if (reply.images.isNotEmpty()) {
                Spacer(Modifier.height(NovelSpacing.S1))
                CommentImageGrid(
                    urls = reply.images,
                    columns = 4,
                )
            }
        }
        // This action row sits outside the weighted column, so it keeps its own width at the
        // trailing end. The body column then takes whatever space is left.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(NovelSpacing.S1),
        ) {
            if (onDelete != null) {
                Surface(
                    onClick = onDelete,
                    shape = RoundedCornerShape(50),
                    color = Color.Transparent,
                ) {
                    Text(
                        "删除",
                        color = extended.error,
                        style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium),
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
                    )
                }
            }
            // Clip comes before clickable so the ripple is rounded. The padding after clickable
            // lies inside the touch area, which widens the target around the short label.
            Text(
                "回复",
                style = TextStyle(fontSize = 12.sp),
                color = extended.textLow,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .clickable(onClick = onReply)
                    .padding(horizontal = 6.dp, vertical = 4.dp),
            )
        }
    }
}

/**
 * Square image grid with [columns] cells per row; the last row is padded with empty
 * cells. Clicking a cell reports its index in [urls]. GIFs get a badge in the top-end corner.
 */
@Composable
internal fun CommentImageGrid(
    urls: List<String>,
    onImageClick: (Int) -> Unit = {},
    columns: Int = 3,
) {
    // One spacing value is used both between rows and between cells. This keeps the horizontal and
    // vertical gaps the same.
    val spacing = 6.dp
    // chunked needs columns above zero, or it throws. For example, five urls in three columns give
    // rows of three and two. An empty list gives no rows and an empty column.
    val rows = urls.chunked(columns)
    Column(verticalArrangement = Arrangement.spacedBy(spacing)) {
        rows.forEachIndexed { rowIdx, row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(spacing),
                modifier = Modifier.fillMaxWidth(),
            ) {
                row.forEachIndexed { col, url ->
                    val absoluteIdx = rowIdx * columns + col
                    // The weight shares the row width equally, and aspectRatio then makes each
                    // cell square. Clipping before clickable keeps the ripple inside the rounded
                    // corners.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { onImageClick(absoluteIdx) },
                    ) {
                        // Crop fills the square cell. If the image cannot be shown, the fallback
                        // is a plain bgSurface2 box of the same size.
                        NovelImage(
                            url = url,
                            contentDescription = "书评配图",
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                            fallback = {
                                Box(Modifier.fillMaxSize().background(NovelTheme.extended.bgSurface2))
                            },
                        )
                        // The badge depends only on the URL check, not on what was loaded. It is
                        // drawn over the image in the cell's top-end corner.
                        if (isGifUrl(url)) {
                            GifBadge(
                                Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(4.dp)
                            )
                        }
                    }
                }
                // Pad the last row so every cell keeps the same width.
                repeat(columns - row.size) {
                    // Each filler has the same weight and aspect ratio as a real cell. A last row
                    // of two in three columns gets one filler, so its two images stay the same
                    // width as those above.
                    Spacer(Modifier.weight(1f).aspectRatio(1f))
                }
            }
        }
    }
}

/**
 * Footer under the comment list: a spinner while loading, otherwise a status line that
 * loads more when [hasMore] and refreshes otherwise.
 */
@Composable
internal fun CommentLoadMoreSection(
    visible: Boolean,
    loading: Boolean,
    hasMore: Boolean,
    shownCount: Int,
    onLoadMore: () -> Unit,
    onRefresh: () -> Unit,
) {
    // When the footer is not visible it returns early and emits nothing, not even padding.
    if (!visible) return
    val extended = NovelTheme.extended
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = NovelDimens.Gutter, vertical = NovelSpacing.S3),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Loading takes priority over hasMore, and the spinner row has no tap handler. So this
        // footer cannot start another load while one is running.
        if (loading) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(NovelSpacing.S2),
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(14.dp),
                    strokeWidth = 2.dp,
                )
                Text(
                    "加载中…",
                    style = MaterialTheme.typography.bodySmall,
                    color = extended.textDis,
                )
            }
        } else {
            // One tappable line does two jobs. With hasMore and 20 shown it reads 加载更多（已显示 20 条）
            // and calls onLoadMore. Otherwise it reads 已显示全部 20 条 and a tap calls onRefresh.
            Text(
                if (hasMore) "加载更多（已显示 $shownCount 条）" else "已显示全部 $shownCount 条",
                style = MaterialTheme.typography.bodySmall,
                color = extended.textDis,
                modifier = Modifier
                    .clickable { if (hasMore) onLoadMore() else onRefresh() },
            )
        }
    }
}

/**
 * Emoji picker: all catalog emojis in rows of ten; a tap passes the emoji to [onPick].
 */
@Composable
internal fun EmojiPickerPanel(
    onPick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The picker shows the whole catalog at once, in its stored order, with no paging or
    // filtering.
    val all = EmojiCatalog.all
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // The catalog is split into rows of ten. For example, 23 emojis give rows of 10, 10 and 3,
        // and the last row gets seven spacers.
        all.chunked(10).forEach { row ->
            Row(modifier = Modifier.fillMaxWidth()) {
                // Each cell takes an equal share of the row. The whole rounded cell, padding
                // included, is the tap target, and it passes the emoji string unchanged.
                row.forEach { emoji ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { onPick(emoji) }
                            .padding(vertical = 6.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(emoji, fontSize = 20.sp)
                    }
                }
                // Pad the last row so every cell keeps the same width.
                repeat(10 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** Trim long content for sheet titles/subtitles. */
internal fun summarize(text: String, max: Int = 24): String {
    // Newlines become spaces before trimming, so the length is measured on the one-line form with
    // outer whitespace removed.
    val oneLine = text.replace('\n', ' ').trim()
    // Text at or under max is returned whole. Longer text keeps max characters plus an ellipsis,
    // so a 30-character input with the default 24 becomes 24 characters followed by "…".
    return if (oneLine.length <= max) oneLine else oneLine.take(max) + "…"
}

@Composable private fun CommentPartsPlaceholder() = Unit
