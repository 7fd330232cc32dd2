/*
 * Sizes the outer box, clips it to one rounded shape and makes it clickable only when onClick is
 * given. Inside, it hands the URL to NovelImage, and one glyph lambda serves both when there is no
 * image and when loading fails.
 */
package com.valterix.novel.feature.community

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.valterix.novel.core.ui.components.NovelImage
import com.valterix.novel.core.ui.theme.NovelTheme

/**
 * A community's rounded-square avatar: its image, or [fallbackGlyph] (its first character) on
 * [background] while there is no image or it fails to load.
 */
@Composable
fun CommunityAvatar(
    name: String,
    avatarUrl: String?,
    fallbackGlyph: String,
    size: Dp,
    cornerRadius: Dp,
    fontSize: TextUnit,
    modifier: Modifier = Modifier,
    background: Color = NovelTheme.community.soft,
    foreground: Color = NovelTheme.community.ink,
    onClick: (() -> Unit)? = null,
    enabled: Boolean = true,
) {
    // The outer clip and the glyph background share this one shape instance, so their corners
    // always match.
    val shape = RoundedCornerShape(cornerRadius)
    // Clip comes before clickable in the chain, so the click ripple stays inside the rounded
    // corners. With no onClick the box gets no click handling, and enabled has no effect.
    val boxModifier = modifier
        .size(size)
        .clip(shape)
        .then(if (onClick != null) Modifier.clickable(enabled = enabled, onClick = onClick) else Modifier)
    val glyph: @Composable () -> Unit = {
        Box(
            modifier = Modifier.size(size).background(background, shape),
            contentAlignment = Alignment.Center,
        ) {
            // take(1) keeps at most the first character, so a longer fallbackGlyph is cut down to
            // one.
            Text(fallbackGlyph.take(1), color = foreground, fontSize = fontSize, fontWeight = FontWeight.SemiBold)
        }
    }
    // The image is sized again inside the clipped box, so the picture and both fallbacks fill
    // exactly the same square.
    Box(modifier = boxModifier) {
        NovelImage(
            url = avatarUrl,
            contentDescription = name,
            modifier = Modifier.size(size),
            fallback = glyph,
            errorFallback = glyph,
        )
    }
}
