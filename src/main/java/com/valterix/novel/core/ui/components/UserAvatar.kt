/*
 * Draws a circular user avatar by passing the optional avatar URL to NovelImage, sized and clipped
 * to a circle. A lettered circle is supplied as both the fallback and the error content. That
 * circle is a primary-colored Surface with the name's first character centered on it. A preview
 * renders the avatar inside NovelTheme without a URL.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.ui.theme.NovelTheme

@Composable
fun UserAvatar(
    name: String,
    modifier: Modifier = Modifier,
    size: Dp = 40.dp,
    avatarUrl: String? = null,
) {
    // The name doubles as contentDescription, and the same AvatarFallback call fills both slots so
    // missing and failed images look identical.
    NovelImage(
        url = avatarUrl,
        contentDescription = name,
        modifier = modifier
            .size(size)
            .clip(CircleShape),
        fallback = {
            AvatarFallback(
                name = name,
                modifier = Modifier.size(size),
            )
        },
        errorFallback = {
            AvatarFallback(
                name = name,
                modifier = Modifier.size(size),
            )
        },
    )
}

@Composable
private fun AvatarFallback(
    name: String,
    modifier: Modifier,
) {
    // Size comes only from the passed modifier, which UserAvatar sets to the same size as the
    // image.
    Surface(
        modifier = modifier,
        shape = CircleShape,
        color = MaterialTheme.colorScheme.primary,
    ) {
        // Filling the Surface lets Center alignment place the letter in the middle of the circle.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // Show the first character of the name, or "?" when the name is empty
            Text(
                text = name.firstOrNull()?.toString() ?: "?",
                color = MaterialTheme.colorScheme.onPrimary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleLarge,
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun UserAvatarPreview() {
    NovelTheme {
        // With the name "读者", firstOrNull yields the single letter 读; avatarUrl stays null.
        UserAvatar(name = "读者")
    }
}
