/*
 * Gives a short read-only way to get the glass palette supplied by the enclosing theme.
 */
package com.valterix.novel.core.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object NovelGlass {
    val colors: GlassColors
        @Composable
        @ReadOnlyComposable
        get() = LocalGlassColors.current
}
