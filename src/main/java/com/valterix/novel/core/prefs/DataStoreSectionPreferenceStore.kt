/*
 * Persists the chosen community section as its enum name under one string key in sectionDataStore.
 * readSection takes the first stored snapshot and maps the name back to a constant, and
 * writeSection overwrites the key.
 */
package com.valterix.novel.core.prefs

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.valterix.novel.core.model.CommunitySection
import kotlinx.coroutines.flow.first

class DataStoreSectionPreferenceStore(
    private val appContext: Context,
) : SectionPreferenceStore {
    override suspend fun readSection(): CommunitySection? {
        // first() suspends until DataStore has loaded the file once. A missing key ends the call
        // with null.
        val stored = appContext.sectionDataStore.data.first()[CURRENT_SECTION_KEY] ?: return null
        // A name no constant carries any more reads as no choice.
        return runCatching { CommunitySection.valueOf(stored) }.getOrNull()
    }

    override suspend fun writeSection(section: CommunitySection) {
        // edit writes the change atomically and suspends until it is stored.
        appContext.sectionDataStore.edit { prefs -> prefs[CURRENT_SECTION_KEY] = section.name }
    }

    private companion object {
        val CURRENT_SECTION_KEY = stringPreferencesKey("current_section")
    }
}
