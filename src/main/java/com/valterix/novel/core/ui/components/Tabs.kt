/*
 * Draws a row of text tabs in Compose, with either a static underline under the selected tab or
 * one sliding indicator whose place comes from a fractional position supplier. When a supplier is
 * given, each tab reports its label's root x and width through cacheBounds into a state list owned
 * by NovelTabRow. The indicator's draw phase then interpolates between neighbouring entries and
 * subtracts the row's own root x. Without a supplier, the selected tab paints its own underline. A
 * separate label composable adds an optional count badge, and two previews render the centered and
 * inline layouts.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import kotlin.math.floor

/**
 * Tab bar whose selection is owned by the caller: clicks only call onTabSelected(i), and the
 * highlight follows selectedIndex. The position supplier is read only inside drawBehind, so a
 * changing value redraws the indicator without recomposing the tabs. contentHorizontalPadding
 * defaults to the gutter only in centered mode.
 */
@Composable
fun NovelTabRow(
    tabs: List<String>,
    selectedIndex: Int,
    onTabSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    centered: Boolean = true,
    showDivider: Boolean = true,
    position: (() -> Float)? = null,
    trailing: (@Composable () -> Unit)? = null,
    applyStatusBarPadding: Boolean = true,
    contentHorizontalPadding: Dp = if (centered) NovelDimens.gutter else 0.dp,
) {
    val extended = NovelTheme.extended
    val accent = MaterialTheme.colorScheme.primary
    // Holds one (root x, width) pair per tab index. It is keyed on tabs, so a new list object
    // starts empty and stale bounds from an older tab set are never used.
    val bounds = remember(tabs) { mutableStateListOf<Pair<Float, Float>>() }
    // Root x of the enclosing Box, set on every placement. It converts the root-space tab lefts
    // into the indicator's local coordinates.
    var rowLeftPx by remember { mutableFloatStateOf(0f) }

    Surface(
        modifier = modifier.fillMaxWidth(),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (applyStatusBarPadding) Modifier.statusBarsPadding() else Modifier),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .onGloballyPositioned { coords -> rowLeftPx = coords.positionInRoot().x },
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = NovelDimens.tabHeight)
                        .padding(horizontal = contentHorizontalPadding),
                    horizontalArrangement = if (centered) Arrangement.Center else Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    tabs.forEachIndexed { i, label ->
                        val selected = i == selectedIndex
                        NovelTab(
                            label = label,
                            selected = selected,
                            centered = centered,
                            selectedColor = accent,
                            unselectedColor = extended.textLow,
                            // Without a position source each tab draws its own underline
                            underlineColor = if (position == null && i == selectedIndex) accent else Color.Transparent,
                            onClick = { onTabSelected(i) },
                            onPlaced = if (position == null) {
                                // No placement listener is attached when there is no indicator to
                                // feed.
                                null
                            } else {
                                { left, width -> cacheBounds(bounds, i, left, width) }
                            },
                        )
                        // A fixed 22dp gap goes between centered tabs only, never after the last
                        // one.
                        if (centered && i != tabs.lastIndex) {
                            Box(modifier = Modifier.width(22.dp))
                        }
                    }
                    if (trailing != null) {
                        // The weighted spacer takes all leftover width, which pushes trailing to
                        // the end. It also leaves Arrangement.Center no slack to center.
                        Spacer(modifier = Modifier.weight(1f))
                        trailing()
                    }
                }

                if (position != null) {
                    // Sliding indicator interpolated between the measured tab bounds
                    Box(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth()
                            .height(2.5.dp)
                            .drawBehind {
                                // The indicator is skipped until every tab has reported.
                                // cacheBounds pads gaps with (0, 0), so zero widths are also
                                // rejected on the next line.
                                if (bounds.size < tabs.size) return@drawBehind
                                if (bounds.any { it.second <= 0f }) return@drawBehind
                                // Example with three tabs and a position of 1.4: from=1 and to=2.
                                // left = b1.x + 0.4 × (b2.x − b1.x) − rowLeftPx, and the width is
                                // tab 1's own width. At a position of 2.0, from and to are both 2,
                                // so the fraction is 0.
                                val pos = position().coerceIn(0f, tabs.lastIndex.toFloat())
                                val from = floor(pos).toInt().coerceIn(0, tabs.lastIndex)
                                val to = (from + 1).coerceAtMost(tabs.lastIndex)
                                val left = lerp(bounds[from].first, bounds[to].first, pos - from) - rowLeftPx
                                val width = bounds[from].second
                                drawRoundRect(
                                    color = accent,
                                    topLeft = Offset(left, 0f),
                                    size = Size(width, size.height),
                                    cornerRadius = CornerRadius(2.dp.toPx(), 2.dp.toPx()),
                                )
                            },
                    )
                }
            }
            if (showDivider) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(extended.divider),
                )
            }
        }
    }
}

/**
 * A single tab: its label, plus a 2.5dp underline as wide as the column. In indicator mode the
 * underline is always transparent, but it still takes up its height.
 */
@Composable
private fun NovelTab(
    label: String,
    selected: Boolean,
    centered: Boolean,
    selectedColor: Color,
    unselectedColor: Color,
    underlineColor: Color,
    onClick: () -> Unit,
    onPlaced: ((left: Float, width: Float) -> Unit)? = null,
) {
    // The clickable area includes the horizontal padding. IntrinsicSize.Max makes the column as
    // wide as its widest child, so the underline's fillMaxWidth matches the label width.
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .width(IntrinsicSize.Max)
            .padding(
                horizontal = if (centered) 2.dp else 12.dp,
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val style = TextStyle(
            fontSize = if (centered) 15.sp else 14.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = (if (centered) 15f else 14f).sp,
        )
        val color = if (selected) selectedColor else unselectedColor
        Text(
            text = label,
            modifier = Modifier
                .padding(vertical = 11.dp)
                .then(
                    if (onPlaced == null) {
                        Modifier
                    } else {
                        // This is placed after the vertical padding, so it reports the text's own
                        // left edge and width. The tab's horizontal padding is not included. It
                        // fires on every placement, and cacheBounds drops values that have not
                        // changed.
                        Modifier.onGloballyPositioned { coords ->
                            onPlaced(coords.positionInRoot().x, coords.size.width.toFloat())
                        }
                    },
                ),
            color = color,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = style,
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.5.dp)
                .background(underlineColor, MaterialTheme.shapes.medium),
        )
    }
}

/**
 * Writes one tab's bounds into the shared list. Reports can arrive in any index order. For
 * example, if index 2 arrives first on an empty list, three (0, 0) placeholders are added, then
 * slot 2 is replaced.
 */
private fun cacheBounds(bounds: MutableList<Pair<Float, Float>>, index: Int, left: Float, width: Float) {
    while (bounds.size <= index) {
        bounds.add(0f to 0f)
    }
    // The write happens only on change, because each write to the snapshot list invalidates the
    // indicator's draw. Without this check, a redundant set on every layout pass would cause extra
    // redraws.
    if (bounds[index] != (left to width)) {
        bounds[index] = left to width
    }
}

/**
 * Tab label that shows a small numeric badge after the text when count is positive.
 */
@Composable
fun NovelTabLabelWithCount(
    label: String,
    count: Int,
    modifier: Modifier = Modifier,
) {
    // A zero or negative count shows just the label, with the caller's modifier applied to the
    // Text itself.
    if (count <= 0) {
        Text(text = label, modifier = modifier, maxLines = 1)
        return
    }
    val extended = NovelTheme.extended
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, maxLines = 1)
        Box(modifier = Modifier.width(4.dp))
        // The badge uses the small shape and a number style at 10.5sp, padded 5dp on each side.
        Surface(
            shape = MaterialTheme.shapes.small,
            color = extended.bgSurface3,
        ) {
            Text(
                text = count.toString(),
                modifier = Modifier.padding(horizontal = 5.dp),
                color = extended.textLow,
                maxLines = 1,
                style = TextStyle(fontSize = 10.5.sp).asNumStyle(),
            )
        }
    }
}

@Preview
@Composable
private fun NovelTabRowCenteredPreview() {
    // Centered layout with the first tab selected and no position supplier, so the underline is
    // the static per-tab one.
    NovelTheme {
        NovelTabRow(
            tabs = listOf("Tab 1", "Tab 2", "Tab 3"),
            selectedIndex = 0,
            onTabSelected = {},
            centered = true,
        )
    }
}

@Preview
@Composable
private fun NovelTabRowInlinePreview() {
    // Inline layout with the second tab selected. Tabs are left-aligned, use 12dp horizontal
    // padding and 14sp text, and have no gaps between them.
    NovelTheme {
        NovelTabRow(
            tabs = listOf("Tab 1", "Tab 2", "Tab 3"),
            selectedIndex = 1,
            onTabSelected = {},
            centered = false,
        )
    }
}
