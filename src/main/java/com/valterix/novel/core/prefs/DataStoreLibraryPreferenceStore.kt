/*
 * Persists the chosen library category as its enum name in a preferences DataStore, reading one
 * current snapshot with first() and writing through an atomic edit.
 */
package com.valterix.novel.core.prefs

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.valterix.novel.core.data.model.LibraryCategory
import kotlinx.coroutines.flow.first

class DataStoreLibraryPreferenceStore(
    private val appContext: Context,
) : LibraryPreferenceStore {
    override suspend fun readCategory(): LibraryCategory? {
        val prefs = appContext.libraryPreferenceDataStore.data.first()
        val stored = prefs[CATEGORY_KEY] ?: return null
        // A stored name that matches no constant makes valueOf throw, and runCatching turns that
        // into null, so callers see it as a missing key.
        return runCatching { LibraryCategory.valueOf(stored) }.getOrNull()
    }

    override suspend fun writeCategory(category: LibraryCategory) {
        appContext.libraryPreferenceDataStore.edit { prefs ->
            prefs[CATEGORY_KEY] = category.name
        }
    }

    private companion object {
        val CATEGORY_KEY = stringPreferencesKey("library_category")
    }
}
