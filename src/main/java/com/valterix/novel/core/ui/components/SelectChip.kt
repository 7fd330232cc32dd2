/*
 * Draws a single-line clickable chip as a Material 3 Surface whose fill, content color and border
 * switch between two palettes based only on the selected flag, with a minimum height taken from
 * the theme dimensions. When selected, the label uses the surface color on an onSurface fill,
 * which inverts the usual pairing. A private preview shows the selected, compact and disabled
 * states side by side.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme

/**
 * A selectable pill-shaped chip. [compact] uses tighter horizontal padding.
 *
 * When selected, the fill and the 1dp border share the same color.
 */
@Composable
fun SelectChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    compact: Boolean = false,
) = Surface(
    onClick = onClick,
    modifier = modifier.heightIn(min = NovelDimens.chipHeight),
    enabled = enabled,
    shape = MaterialTheme.shapes.large,
    color = if (selected) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.surfaceVariant,
    contentColor = if (selected) MaterialTheme.colorScheme.surface else NovelTheme.extended.textMid,
    border = BorderStroke(
        width = 1.dp,
        color = if (selected) MaterialTheme.colorScheme.onSurface else NovelTheme.extended.lineInput,
    ),
) {
    // Centers the label inside the chip, so a chip taller than its text still shows the text in
    // the middle.
    Box(
        contentAlignment = Alignment.Center,
    ) {
        // No color is passed, so the label takes the Surface's content color. maxLines keeps every
        // chip on one line.
        Text(
            text = text,
            modifier = Modifier.padding(
                horizontal = if (compact) 9.dp else NovelSpacing.s3,
            ),
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Renders the three chip states inside the app theme so the theme colors and spacing apply.
 */
@Composable
@Preview(name = "Select Chip — Selected", showSystemUi = true, heightDp = 220)
private fun SelectChipPreview() {
    NovelTheme {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(NovelSpacing.s3),
            verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s1),
            ) {
                Text(text = "Group chips")

                SelectChip(text = "羽烟", selected = true, onClick = {})
                SelectChip(text = "墨竹", selected = false, onClick = {}, compact = true)
                // Disabled only stops clicks. The colors come from the selected flag alone, so
                // this chip looks like the unselected one beside it.
                SelectChip(text = "琥珀", selected = false, onClick = {}, compact = true, enabled = false)
            }
        }
    }
}
