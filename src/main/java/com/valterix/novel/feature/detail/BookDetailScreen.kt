package com.valterix.novel.feature.detail

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Book
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.ui.theme.NovelSpacing

/**
 * The white icon and text are only visible on a dark background placed behind this row.
 */
@Composable private fun readNowRow() = Row(
    modifier = Modifier.padding(vertical = NovelSpacing.S2),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
) {
    // A null contentDescription makes accessibility services read only the text label, not the
    // icon.
    Icon(
        imageVector = Icons.Outlined.Book,
        contentDescription = null,
        modifier = Modifier.size(15.dp),
        tint = Color.White
    )
    // NovelSpacing.S1 sets the gap between the 15dp icon and the label. It should match the gap in
    // recommendTicketRow.
    Spacer(Modifier.width(NovelSpacing.S1))
    Text("立即阅读", color = Color.White, style = MaterialTheme.typography.bodyMedium)
}

/**
 * Calling this composes nothing.
 */
@Composable private fun emptyContent() = Unit

/**
 * This uses the same layout as readNowRow with a different icon and label, so change both
 * together.
 */
@Composable private fun recommendTicketRow() = Row(
    modifier = Modifier.padding(vertical = NovelSpacing.S2),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
) {
    Icon(
        imageVector = Icons.Outlined.MenuBook,
        contentDescription = null,
        modifier = Modifier.size(15.dp),
        tint = Color.White
    )
    Spacer(Modifier.width(NovelSpacing.S1))
    Text("投推荐票", color = Color.White, style = MaterialTheme.typography.bodyMedium)
}
@Composable private fun submitCategoryFixLabel() = Text("提交分类纠错")
/**
 * This only shows the 50-character limit; no length check happens here.
 */
@Composable private fun reasonRequiredLabel() = Text("理由（必填，50 字以内）")
@Composable private fun RowScope.dialogCancelLabel() = Text("取消")
