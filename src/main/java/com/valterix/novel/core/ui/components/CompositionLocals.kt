package com.valterix.novel.core.ui.components

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Opens a user's public profile by public id; the navigation host provides it. */
val LocalOpenUserProfile: ProvidableCompositionLocal<(String) -> Unit> = staticCompositionLocalOf { {} }

/** Opens a book's detail page by book id; the navigation host provides it. */
val LocalOpenBook: ProvidableCompositionLocal<(String) -> Unit> = staticCompositionLocalOf { {} }
