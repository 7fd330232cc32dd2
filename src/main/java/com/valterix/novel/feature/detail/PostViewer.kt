/*
 * Full-screen image viewer for post and comment images. A dialog with a black background holds a
 * horizontal pager over uris. Each page loads its image through NovelImage fitted to the screen,
 * with a spinner while loading and a notice when loading fails. The close button and the back
 * action both call onDismiss; the caller owns the list and closes the viewer by clearing it.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.valterix.novel.core.ui.components.NovelImage

/**
 * Full-screen viewer over a black backdrop; swipes through [uris], starting at [startIndex].
 */
@Composable
fun ImageViewerDialog(
    uris: List<String>,
    startIndex: Int,
    onDismiss: () -> Unit,
) {
    // An index past either end opens at the nearest image instead.
    val pagerState = rememberPagerState(initialPage = startIndex.coerceIn(0, (uris.size - 1).coerceAtLeast(0))) { uris.size }
    // usePlatformDefaultWidth = false lets the dialog cover the whole screen width instead of the
    // platform's dialog width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
        ) {
            // The page count comes from uris.size. With an empty list, the start index clamps to 0
            // and the pager has no pages.
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                NovelImage(
                    url = uris[page],
                    contentDescription = "图片 ${page + 1}",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                    fallback = {
                        CircularProgressIndicator(
                            modifier = Modifier.size(28.dp),
                            color = Color.White.copy(alpha = 0.7f),
                            strokeWidth = 2.dp,
                        )
                    },
                    errorFallback = {
                        Text("图片已失效", color = Color.White, style = MaterialTheme.typography.bodyLarge)
                    },
                    animated = true,
                )
            }
            // Declared after the pager, so it is drawn above the images and takes taps in its
            // corner.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(8.dp),
            ) {
                Icon(Icons.Filled.Close, contentDescription = "关闭", tint = Color.White)
            }
        }
    }
}
