package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import com.valterix.novel.core.ui.theme.NovelRadius
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme

/*
 * [INPUT]: 依赖 Material3 文本/预览、公告文案、语气、紧凑模式与点击回调。
 * [OUTPUT]: 对外提供 `NoticeRow()`，输出可点击的公告行。
 * [POS]: 公告摘要展示组件。
 */

@Composable
fun NoticeRow(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tone: NoticeTone? = null,
    compact: Boolean = false,
) {
    // Without a tone the row has no fill and the text uses tertiary. With a tone, noticeColorFor
    // supplies the fill at 0.14f and the text color from the same tone.
    val containerColor = tone?.let { noticeColorFor(it, 0.14f) } ?: Color.Transparent
    val leadingColor = tone?.let { noticeColorFor(it) } ?: MaterialTheme.colorScheme.tertiary
    Surface(
        modifier = modifier,
        color = containerColor,
        shape = RoundedCornerShape(NovelRadius.md),
    ) {
        TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
            Text(
                text = text,
                maxLines = if (compact) 1 else 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
                color = leadingColor,
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun NoticeRowPreview() {
    NovelTheme {
        Surface {
            Column(
                modifier = Modifier.padding(NovelSpacing.md),
                verticalArrangement = Arrangement.spacedBy(NovelSpacing.sm),
            ) {
                // The first row uses the default look, and the second shows a toned compact row
                // for comparison.
                NoticeRow(text = "【版规】变百区发帖须知（2026 修订版）", onClick = {})
                NoticeRow(text = "【站务】本周五 02:00-04:00 停机维护", onClick = {}, tone = NoticeTone.WARNING, compact = true)
            }
        }
    }
}
