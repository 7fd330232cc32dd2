/*
 * Declares a preferences DataStore named library_preferences and an interface for saving one
 * library category and reading it back.
 */
package com.valterix.novel.core.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.valterix.novel.core.data.model.LibraryCategory

/**
 * The delegate keeps one DataStore per file name for the process; it is internal so code in this
 * module can share it.
 */
internal val Context.libraryPreferenceDataStore: DataStore<Preferences> by preferencesDataStore("library_preferences")

/** The library category chosen last; null when none was saved. */
interface LibraryPreferenceStore {
    suspend fun readCategory(): LibraryCategory?

    suspend fun writeCategory(category: LibraryCategory)
}
