/*
 * Draws a book cover at a scaled size by passing an optional URL to NovelImage, with a title card
 * given as both its fallback and its error fallback. The image and the card share one sized
 * modifier, so the cover keeps the same bounds whichever is shown.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.valterix.novel.core.ui.theme.NovelCoverShape
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.scaledImageDimen

/**
 * Default cover size in dp before scaling, 72 by 96, a 3:4 portrait ratio.
 */
val DefaultCoverWidth = 72.dp
val DefaultCoverHeight = 96.dp

@Composable
fun BookCoverPlaceholder(
    title: String,
    modifier: Modifier = Modifier,
    width: Dp = DefaultCoverWidth,
    height: Dp = DefaultCoverHeight,
    coverUrl: String? = null,
) {
    // The caller's modifier comes first in the chain and the scaled size is added after it; only
    // the image then adds the clip.
    val sizedModifier = modifier.size(scaledImageDimen(width), scaledImageDimen(height))
    NovelImage(
        url = coverUrl,
        contentDescription = title,
        modifier = sizedModifier.clip(NovelCoverShape),
        fallback = { CoverFallback(title = title, modifier = sizedModifier) },
        errorFallback = { CoverFallback(title = title, modifier = sizedModifier) },
    )
}

@Composable
private fun CoverFallback(title: String, modifier: Modifier) {
    Surface(
        modifier = modifier,
        shape = NovelCoverShape,
        color = MaterialTheme.colorScheme.secondaryContainer,
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(NovelSpacing.xs),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = title.ifBlank { "无封面" },
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

@Preview
@Composable
private fun BookCoverPlaceholderPreview() {
    NovelTheme {
        BookCoverPlaceholder(title = "示例书名")
    }
}
