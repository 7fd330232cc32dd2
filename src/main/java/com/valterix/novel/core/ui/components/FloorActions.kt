/*
 * Draws the action strip under a floor (one post) with like, reward and reply buttons, all built
 * from a single shared button composable. FloorActionBar only picks icons, labels and counts and
 * passes each click handler straight through, so like state and counts come from the caller.
 * FloorActionButton owns the look: it switches between a compact icon-only form and a bordered
 * icon-plus-label form, and takes its colours from NovelTheme.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Reply
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle

/**
 * Stateless: toggling the heart or changing counts happens only when the caller passes new
 * likeCount, isLiked or tipAmount after its click handler runs.
 */
@Composable
fun FloorActionBar(
    likeCount: Int,
    isLiked: Boolean,
    onLikeClick: () -> Unit,
    onRewardClick: () -> Unit,
    onReplyClick: () -> Unit,
    modifier: Modifier = Modifier,
    leadingSlot: (@Composable () -> Unit)? = null,
    tipAmount: Int? = null
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Pushes the slot and the action buttons to the end of the row
        Spacer(Modifier.weight(1f))
        // The optional slot sits after the spacer, so it is drawn just left of the like button
        // rather than at the row's start.
        if (leadingSlot != null) {
            leadingSlot()
        }
        // Because countText is always given here, the count is drawn and the icon gets no content
        // description; the label text is not shown in icon-only mode.
        FloorActionButton(
            if (isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
            "点赞 $likeCount", isLiked, onLikeClick, iconOnly = true, countText = "$likeCount"
        )
        // A null tipAmount shows the gift icon alone; the preview's tipAmount = 8 shows "8" beside
        // it.
        FloorActionButton(Icons.Filled.CardGiftcard, "打赏", false, onRewardClick, iconOnly = true, countText = tipAmount?.toString())
        // With no count, this icon's content description is its label text.
        FloorActionButton(Icons.Filled.Reply, "回复", false, onReplyClick, iconOnly = true)
    }
}

/**
 * A null icon still draws, in community.main, but then has neither border nor icon and shows only
 * the label when iconOnly is false.
 */
@Composable
fun FloorActionButton(
    icon: ImageVector?,
    text: String,
    active: Boolean,
    onClick: () -> Unit,
    iconOnly: Boolean = false,
    countText: String? = null
) {
    val extended = NovelTheme.extended
    val community = NovelTheme.community
    // Active buttons and icon-less buttons use the community main colour; every other case uses
    // the low-emphasis text colour.
    val contentColor = when {
        icon == null -> community.main
        active -> community.main
        else -> extended.textLow
    }
    // A count is only ever drawn in icon-only mode; in labelled mode countText is ignored.
    val showCount = iconOnly && countText != null

    // A border appears only for labelled buttons with an icon, tinted at 45% of the main colour
    // when active and using the input line colour otherwise.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(8.dp),
        color = Color.Transparent,
        border = if (!iconOnly && icon != null) BorderStroke(
            1.dp,
            if (active) community.main.copy(alpha = 0.45f) else extended.lineInput
        ) else null
    ) {
        // Icon-only buttons get tighter horizontal padding (3dp vs 8dp) but one extra dp
        // vertically, and a larger icon (17dp vs 13dp).
        Row(
            modifier = Modifier.padding(horizontal = if (iconOnly) 3.dp else 8.dp, vertical = if (iconOnly) 4.dp else 3.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (icon != null) {
                Icon(
                    icon,
                    contentDescription = if (iconOnly && !showCount) text else null,
                    modifier = Modifier.size(if (iconOnly) 17.dp else 13.dp),
                    tint = contentColor
                )
                // Gap between icon and label, added only when a label follows.
                if (!iconOnly) Spacer(Modifier.size(NovelSpacing.S1))
            }
            // The 3dp spacer separates the icon from the count; showCount already guarantees
            // countText is non-null, so the empty fallback is not reached.
            if (showCount) {
                Spacer(modifier = Modifier.width(3.dp))
                Text(
                    text = countText ?: "",
                    color = contentColor,
                    softWrap = false,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium.asNumStyle().copy(fontSize = 12.5.sp)
                )
            }
            if (!iconOnly) Text(
                text = text,
                color = contentColor,
                maxLines = 1,
                style = MaterialTheme.typography.labelMedium.asNumStyle(),
            )
        }
    }
}

/**
 * Renders an unliked bar without tips and a liked bar with a tip count, in both light and dark
 * themes.
 */
@PreviewLightDark
@Composable
private fun FloorActionBarPreview() {
    NovelTheme {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            FloorActionBar(18, false, {}, {}, {})
            FloorActionBar(19, true, {}, {}, {}, tipAmount = 8)
        }
    }
}
