/*
 * Keeps the dark-theme flag in a preferences DataStore behind runBlocking, so callers get
 * synchronous reads and writes.
 */
package com.valterix.novel.core.prefs

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

class DataStoreThemePreferenceStore(
    private val appContext: Context,
) : ThemePreferenceStore {

    /**
     * Blocks the calling thread until the first snapshot arrives; null means the flag was never
     * written.
     */
    override fun readDarkTheme(): Boolean? = runBlocking {
        appContext.themeDataStore.data.first()[KEY_DARK]
    }

    override fun writeDarkTheme(dark: Boolean) {
        runBlocking {
            appContext.themeDataStore.edit { prefs -> prefs[KEY_DARK] = dark }
        }
    }

    private companion object {
        val KEY_DARK = booleanPreferencesKey("dark_theme")
    }
}
