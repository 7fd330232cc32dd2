package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.ui.theme.NovelTheme

/** A text tag's label and, when given, its own colours. */
data class BadgeSpec(
    val text: String,
    val containerColor: Color? = null,
    val contentColor: Color? = null,
)

/**
 * Small one-line tag. Without explicit colours a selected tag takes the community's soft/ink pair
 * and an unselected one the neutral surface and low text colour.
 */
@Composable
fun TagChip(
    text: String,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    containerColor: Color? = null,
    contentColor: Color? = null,
) {
    val extended = NovelTheme.extended
    val community = NovelTheme.community
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        color = containerColor ?: if (selected) community.soft else extended.bgSurface3,
        contentColor = contentColor ?: if (selected) community.ink else extended.textLow,
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 1.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = TextStyle(fontSize = 11.sp, lineHeight = 16.sp, fontWeight = FontWeight.Medium),
        )
    }
}
