package com.valterix.novel.core.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.valterix.novel.core.model.CommunitySection

/**
 * File name on disk; renaming it abandons saved preferences. Declare only once per name.
 */
internal val Context.sectionDataStore: DataStore<Preferences> by preferencesDataStore("section_preferences")

/** The community section the user is in; null until one was chosen. */
interface SectionPreferenceStore {
    suspend fun readSection(): CommunitySection?

    suspend fun writeSection(section: CommunitySection)
}
