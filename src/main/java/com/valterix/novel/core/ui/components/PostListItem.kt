/*
 * Builds one tappable post row as a column. The row background is chosen from the pin and essence
 * flags, and a divider closes the row. The outer column owns onClick for the whole row. The author
 * area instead calls the opener read from LocalOpenUserProfile, and only when authorPublicId is
 * non-null. PostCount draws each counter with its leading gap, so the counters line up after the
 * author block in the order they are called.
 */
package com.valterix.novel.core.ui.components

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle

/**
 * One post in a list: pin/essence tags and title, a preview of the text, up to three images, then
 * the author (tapping opens the profile through [LocalOpenUserProfile]), time and counts. A global
 * pin, a pin and essence each tint the row, in that order of precedence.
 */
@Composable
fun PostListItem(
    title: String,
    authorName: String,
    authorPublicId: String?,
    replies: Int,
    timeText: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    likes: Int = 0,
    tipCount: Int = 0,
    tipAmount: Int = 0,
    authorAvatarUrl: String? = null,
    isEssence: Boolean = false,
    isPinned: Boolean = false,
    isGlobalPin: Boolean = false,
    previewText: String? = null,
    images: List<String> = emptyList(),
) {
    val extended = NovelTheme.extended
    val openProfile = LocalOpenUserProfile.current
    // The first matching branch wins. For example, isPinned = true with isEssence = true gives
    // pinnedRowSoft, and the essence tint appears only when both pin flags are false.
    val rowColor = when {
        isGlobalPin -> extended.globalPinnedRowSoft
        isPinned -> extended.pinnedRowSoft
        isEssence -> extended.essenceRowSoft
        else -> Color.Transparent
    }
    // Background comes before clickable, so the tap ripple is drawn over the tint. The divider is
    // also inside this clickable column.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(rowColor)
            .clickable(onClick = onClick),
    ) {
        Column(
            modifier = Modifier.padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
            verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The two pin chips exclude each other. With both isGlobalPin and isPinned set,
                // only the global-pin chip is drawn.
                when {
                    isGlobalPin -> TagChip("全站置顶", containerColor = extended.errorSoft, contentColor = extended.error)
                    isPinned -> TagChip("置顶", containerColor = extended.topSoft, contentColor = extended.top)
                    else -> Unit
                }
                if (isEssence) {
                    // The s1 gap is added only after a pin chip, so a lone essence chip starts at
                    // the padding edge.
                    if (isGlobalPin || isPinned) Spacer(Modifier.width(NovelSpacing.s1))
                    TagChip("精华", containerColor = extended.essenceSoft, contentColor = extended.essence)
                }
                // One s2 gap separates the last chip from the title. With no flags set, the title
                // starts at the padding edge.
                if (isGlobalPin || isPinned || isEssence) Spacer(Modifier.width(NovelSpacing.s2))
                // weight(1f) gives the title all the width the chips leave, and it may wrap to two
                // lines.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = extended.textHi,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontWeight = FontWeight.SemiBold),
                )
            }
            // Null, empty or whitespace-only text skips this line. That also skips its spacedBy
            // gap, so no blank space opens under the title.
            if (!previewText.isNullOrBlank()) {
                Text(
                    text = previewText,
                    color = extended.textMid,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
                )
            }
            if (images.isNotEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s1)) {
                    // Only the first three URLs are drawn, each as a square with weight 1. For
                    // example, with one image the repeat below adds two weighted spacers, so the
                    // thumbnail stays one third of the width instead of filling the row. With five
                    // images it adds none.
                    images.take(3).forEach { url ->
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(6.dp))
                                .background(extended.bgSurface3),
                        ) {
                            // The empty fallback adds no content of its own; the box behind it is
                            // filled with bgSurface3.
                            NovelImage(
                                url = url,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                fallback = {},
                            )
                            // The badge is declared after the image, so it draws on top, 4dp in
                            // from the top-right corner. isGifUrl decides this from the url string
                            // alone.
                            if (isGifUrl(url)) GifBadge(Modifier.align(Alignment.TopEnd).padding(4.dp))
                        }
                    }
                    // Keeps thumbnails the same width when there are fewer than three.
                    repeat(3 - images.size.coerceAtMost(3)) { Spacer(Modifier.weight(1f)) }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This block takes the width the counters leave. Without authorPublicId it gets no
                // clickable, so taps on it reach the row's onClick.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .then(
                            if (authorPublicId != null) Modifier.clickable { openProfile(authorPublicId) }
                            else Modifier,
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    UserAvatar(name = authorName, size = 20.dp, avatarUrl = authorAvatarUrl)
                    Spacer(Modifier.width(6.dp))
                    // weight(1f, fill = false) lets a long name shrink and ellipsize while a short
                    // one keeps its natural width. That keeps the time right after the name rather
                    // than at the block's end.
                    Text(
                        text = authorName,
                        modifier = Modifier.weight(1f, fill = false),
                        color = extended.textLow,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(Modifier.width(NovelSpacing.s2))
                    Text(
                        text = timeText,
                        color = extended.textDis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall.asNumStyle(),
                    )
                }
                // Replies and likes always show, even at zero. The tip counter shows only when
                // tipCount is above zero, and it displays tipAmount, not tipCount.
                PostCount(Icons.Outlined.ChatBubbleOutline, "回复", replies)
                PostCount(Icons.Outlined.FavoriteBorder, "点赞", likes)
                if (tipCount > 0) PostCount(Icons.Outlined.CardGiftcard, "打赏", tipAmount)
            }
        }
        // The divider sits outside the padded column, so it spans the full width and lies on the
        // row's tint.
        HorizontalDivider(color = extended.divider)
    }
}

/**
 * Each counter starts with its own s3 gap, so it is spaced from whatever precedes it. The count is
 * printed as count.toString() with no abbreviation, so 12345 shows as 12345.
 */
@Composable
private fun PostCount(icon: ImageVector, description: String, count: Int) {
    val color = NovelTheme.extended.textLow
    Spacer(Modifier.width(NovelSpacing.s3))
    Icon(icon, contentDescription = description, modifier = Modifier.size(14.dp), tint = color)
    Spacer(Modifier.width(3.dp))
    Text(
        text = count.toString(),
        color = color,
        maxLines = 1,
        style = MaterialTheme.typography.bodySmall.asNumStyle(),
    )
}
