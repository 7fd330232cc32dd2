/*
 * Builds the app theme by choosing, from one darkTheme flag, light or dark versions of the
 * Material colour scheme and of the extended, community and glass palettes. The NovelTheme
 * composable provides these through composition locals and then wraps the content in
 * MaterialTheme, so code inside can read all of them. The NovelTheme object's getters only read
 * those locals back, so they reflect the chosen theme only when called inside that composable's
 * content.
 */
package com.valterix.novel.core.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import com.valterix.novel.core.model.CommunitySection

/**
 * ReadOnlyComposable getters: they only read the current local values, so they can be used from
 * any composable code without adding a group to the composition.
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

/** Whether the dark palette is in use. */
val LocalDarkTheme = staticCompositionLocalOf { false }

/** Flips between the light and dark theme; supplied by [NovelTheme]'s caller. */
val LocalThemeToggle = staticCompositionLocalOf<() -> Unit> { {} }

/**
 * Slots not named here, such as tertiary, keep the defaults of lightColorScheme.
 */
private val LightColors = lightColorScheme(
    primary = LightPrimary,
    onPrimary = LightOnPrimary,
    primaryContainer = LightPrimaryContainer,
    onPrimaryContainer = LightOnPrimaryContainer,
    secondary = LightSecondary,
    onSecondary = LightOnSecondary,
    secondaryContainer = LightSecondaryContainer,
    onSecondaryContainer = LightOnSecondaryContainer,
    background = LightBgApp,
    onBackground = LightTextHi,
    surface = LightBgSurface,
    onSurface = LightTextHi,
    surfaceVariant = LightBgSurface3,
    onSurfaceVariant = LightTextMid,
    outline = LightLineInput,
    outlineVariant = LightDivider,
    error = LightError,
    errorContainer = LightErrorSoft,
    onErrorContainer = LightErrorInk,
    scrim = LightBgScrim,
)

/**
 * Follows LightColors slot for slot with the dark tokens; slots it does not name take the defaults
 * of darkColorScheme.
 */
private val DarkColors = darkColorScheme(
    primary = DarkPrimary,
    onPrimary = DarkOnPrimary,
    primaryContainer = DarkPrimaryContainer,
    onPrimaryContainer = DarkOnPrimaryContainer,
    secondary = DarkSecondary,
    onSecondary = DarkOnSecondary,
    secondaryContainer = DarkSecondaryContainer,
    onSecondaryContainer = DarkOnSecondaryContainer,
    background = DarkBgApp,
    onBackground = DarkTextHi,
    surface = DarkBgSurface,
    onSurface = DarkTextHi,
    surfaceVariant = DarkBgSurface3,
    onSurfaceVariant = DarkTextMid,
    outline = DarkLineInput,
    outlineVariant = DarkDivider,
    error = DarkError,
    errorContainer = DarkErrorSoft,
    onErrorContainer = DarkError,
    scrim = DarkBgScrim,
)

/**
 * The app theme: the Material colour scheme plus the extended, community and glass palettes for
 * [darkTheme], the community colours of [section], and [onThemeToggle] as [LocalThemeToggle].
 */
@Composable
fun NovelTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    section: CommunitySection = CommunitySection.BIANBAI,
    onThemeToggle: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    // All palettes follow the same darkTheme flag, so they switch together; community colours also
    // depend on section, e.g. darkTheme = true with the default BIANBAI gives
    // darkCommunityColors(BIANBAI).
    CompositionLocalProvider(
        LocalDarkTheme provides darkTheme,
        LocalThemeToggle provides onThemeToggle,
        LocalExtendedColors provides if (darkTheme) DarkExtendedColors else LightExtendedColors,
        LocalCommunityColor provides
            if (darkTheme) darkCommunityColors(section) else lightCommunityColors(section),
        LocalGlassColors provides if (darkTheme) DarkGlassColors else LightGlassColors,
    ) {
        // Nested inside the provider, so the content sees both the Material scheme and the custom
        // locals.
        MaterialTheme(
            colorScheme = if (darkTheme) DarkColors else LightColors,
            content = content,
        )
    }
}
