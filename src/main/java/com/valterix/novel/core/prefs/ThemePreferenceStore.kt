package com.valterix.novel.core.prefs

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/** The saved dark-theme choice; null means never chosen, so the system setting is followed. */
interface ThemePreferenceStore {
    fun readDarkTheme(): Boolean?

    fun writeDarkTheme(dark: Boolean)
}

internal val Context.themeDataStore by preferencesDataStore(name = "theme_preferences")
