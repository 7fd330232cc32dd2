package com.valterix.novel.core.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * Shortcuts for reading the extended and community colours from composition locals.
 */
object NovelTheme {
    val extended: NovelExtendedColors
        @Composable
        @ReadOnlyComposable
        get() = LocalExtendedColors.current

    val community: CommunityColors
        @Composable
        @ReadOnlyComposable
        get() = LocalCommunityColor.current

}
