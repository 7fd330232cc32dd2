/*
 * Defines light and dark palettes for frosted-glass surfaces, publishes the active one through a
 * composition local, and draws cards from it. glassCard reads LocalGlassColors while composing, so
 * its colours come from the nearest provider, which NovelTheme sets from its dark flag, and fall
 * back to the light palette when there is none. The modifier chain adds a shadow, clips to the
 * shape, fills with a diagonal gradient and adds a border. It then paints an optional tint, a
 * sheen and a top highlight line over the fill.
 */
package com.valterix.novel.core.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Palette of the frosted-glass cards drawn by [glassCard]. */
@Immutable
data class GlassColors(
    val fillStart: Color,
    val fillEnd: Color,
    val border: Color,
    val sheen: Color,
    val highlight: Color,
    val shadow: Color,
)

val LightGlassColors =
    GlassColors(
        fillStart = LightGlassFillStart,
        fillEnd = LightGlassFillEnd,
        border = LightGlassBorder,
        sheen = LightGlassSheen,
        highlight = Color(0xF2FFFFFF),
        shadow = LightGlassShadow,
    )

val DarkGlassColors =
    GlassColors(
        fillStart = DarkGlassFillStart,
        fillEnd = DarkGlassFillEnd,
        border = DarkGlassBorder,
        sheen = DarkGlassSheen,
        highlight = Color(0x1CFFFFFF),
        shadow = DarkGlassShadow,
    )

/**
 * Static local: code outside any provider gets the light palette, and a new provided value
 * recomposes the whole subtree beneath it.
 */
val LocalGlassColors =
    staticCompositionLocalOf<GlassColors> {
        LightGlassColors
    }

/**
 * Shadow comes before clip so the shadow is not cut off, and clip comes before background so the
 * gradient and the overlays stay inside the shape.
 */
@Composable
fun Modifier.glassCard(
    shape: Shape = RoundedCornerShape(12.dp),
    elevation: Dp = 10.dp,
    tint: Color = Color.Transparent,
    tintAlpha: Float = 0.30f,
): Modifier {
    // Read once per composition, so the drawing lambda below uses the palette in force where the
    // card was composed.
    val colors = LocalGlassColors.current
    return this
        .shadow(
            elevation = elevation,
            shape = shape,
            ambientColor = colors.shadow,
            spotColor = colors.shadow,
        ).clip(shape)
        .background(Brush.linearGradient(listOf(colors.fillStart, colors.fillEnd)))
        .border(1.dp, colors.border, shape)
        .drawBehind {
            // Skipped for the default transparent tint; otherwise tintAlpha replaces the tint's
            // own alpha, e.g. an opaque tint with 0.30 starts at 30% in the top-left corner and
            // fades out at 95% of the diagonal.
            if (tint.alpha > 0f) {
                drawRect(
                    Brush.linearGradient(
                        colors = listOf(tint.copy(alpha = tintAlpha), Color.Transparent),
                        start = Offset.Zero,
                        end = Offset(size.width * 0.95f, size.height * 0.95f),
                    ),
                )
            }
            // Sheen fades to transparent at 40% of each side, e.g. on a 200×100 px card the
            // gradient ends at (80, 40).
            drawRect(
                Brush.linearGradient(
                    colors = listOf(colors.sheen, Color.Transparent),
                    start = Offset.Zero,
                    end = Offset(size.width * 0.4f, size.height * 0.4f),
                ),
            )
            // Thin highlight line along the top edge
            drawLine(
                color = colors.highlight,
                start = Offset(0f, 1f),
                end = Offset(size.width, 1f),
                strokeWidth = 1.dp.toPx(),
            )
        }
}
