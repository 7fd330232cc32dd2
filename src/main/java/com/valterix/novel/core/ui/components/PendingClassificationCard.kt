/*
 * Renders a tappable card for a book that has not yet been put on a shelf. A Surface with a tinted
 * fill gets a dashed rounded outline painted over it from a draw modifier. Inside, a row pairs a
 * cover placeholder with a text column that stacks two tag chips, the title, the author and a
 * reason line. All colours come from NovelTheme.extended, which the preview supplies by wrapping
 * the card in NovelTheme.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme

/**
 * 待分类卡
 * 
 * 未归架特征：
 * - 虚线边框（1dp, dash 6-4）
 * - 淡底
 * - 顶部"待分类"Tag
 */
@Composable
fun PendingClassificationCard(
    title: String,
    author: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    reason: String? = null,
    suggestionCount: Int = 0
    ) {
    // Read once and shared by the border, the fill, both chips and every text colour below.
    val extended = NovelTheme.extended
    // The colour is read during composition and captured by the draw lambda. The drawWithContent
    // block runs in a draw scope, not a composable one.
    val borderColor = extended.dividerStrong

    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .drawWithContent {
                // Drawn after the Surface's own background, so the fill does not cover the border.
                drawContent()
                // Converted with the current density on each draw, so a density of 2 gives a 2px
                // stroke and a 1px inset.
                val strokePx = 1.dp.toPx()
                // 描边居中于边界，向内收半个线宽
                val inset = strokePx / 2f
                // Dash lengths are also density-scaled: at density 3 this is 18px drawn, then 12px
                // skipped.
                val dashEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()), 0f)
                // The rectangle shrinks by one full stroke width, half on each side, so the line
                // stays inside the card; a 300x100px card with a 2px stroke draws a 298x98
                // rectangle at (1,1). The 12dp corner radius is fixed here and does not depend on
                // the shape passed to the Surface.
                drawRoundRect(
                    color = borderColor,
                    topLeft = Offset(inset, inset),
                    size = Size(size.width - strokePx, size.height - strokePx),
                    cornerRadius = CornerRadius(12.dp.toPx()),
                    style = Stroke(width = strokePx, pathEffect = dashEffect)
                )
            },
        shape = MaterialTheme.shapes.medium,
        color = extended.bgSurface2
    ) {
        // The text column takes all leftover width through its weight, so SpaceBetween has no free
        // space to distribute.
        Row(
            modifier = Modifier.padding(NovelSpacing.md),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The placeholder takes only the title.
            BookCoverPlaceholder(title = title)

            Spacer(modifier = Modifier.width(NovelSpacing.md))

            // weight(1f) gives this column whatever width remains after the cover and the spacer.
            // Long titles and author names therefore ellipsize instead of pushing the row wider.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start
            ) {
                // 顶部标签行
                Row(
                    horizontalArrangement = Arrangement.spacedBy(NovelSpacing.xs),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The only chip with explicit colours; the suggestion chip uses TagChip's
                    // defaults.
                    TagChip(
                        text = "待分类",
                        containerColor = extended.warningSoft,
                        contentColor = extended.warning
                    )
                    // Always shown, including at the default of 0, which renders "0 人建议".
                    TagChip(
                        text = "$suggestionCount 人建议"
                    )
                }

                Spacer(modifier = Modifier.height(NovelSpacing.xs))

                // 书名
                Text(
                    text = title,
                    color = extended.textHi,
                    style = MaterialTheme.typography.titleMedium,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

                Spacer(modifier = Modifier.height(NovelSpacing.xs))

                // 作者
                Text(
                    text = author,
                    color = extended.textLow,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                // 原因
                if (reason != null) {
                    // This spacer sits inside the branch, so a null reason leaves no trailing gap
                    // under the author. An empty reason still shows the label prefix.
                    Spacer(modifier = Modifier.height(NovelSpacing.xs))
                    Text(
                        text = "添加理由：$reason",
                        color = extended.textMid,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/**
 * Sets every optional parameter, so the reason line and a nonzero suggestion count both appear in
 * the preview.
 */
@Preview
@Composable
private fun PendingClassificationCardPreview() {
    NovelTheme {
        PendingClassificationCard(
            title = "测试书名",
            author = "作者A",
            reason = "朋友推荐",
            suggestionCount = 3,
            onClick = {}
        )
    }
}
