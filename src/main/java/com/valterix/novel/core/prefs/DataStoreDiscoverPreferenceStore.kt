/*
 * Persists the hot-post community choice in a preferences DataStore as the enum constant's name,
 * where null means no choice and removes the key.
 */
package com.valterix.novel.core.prefs

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.valterix.novel.core.model.CommunitySection
import kotlinx.coroutines.flow.first

class DataStoreDiscoverPreferenceStore(
    private val appContext: Context,
) : DiscoverPreferenceStore {
    override suspend fun readHotPostCommunity(): CommunitySection? {
        // first() reads the current snapshot once instead of collecting updates.
        val prefs = appContext.discoverPreferenceDataStore.data.first()
        val stored = prefs[HOT_POST_COMMUNITY_KEY] ?: return null
        // Unknown stored names fall back to null.
        return runCatching { CommunitySection.valueOf(stored) }.getOrNull()
    }

    override suspend fun writeHotPostCommunity(section: CommunitySection?) {
        appContext.discoverPreferenceDataStore.edit { prefs ->
            if (section == null) {
                prefs.remove(HOT_POST_COMMUNITY_KEY)
            } else {
                // The value is stored by name, so renaming a constant makes older values read back
                // as null.
                prefs[HOT_POST_COMMUNITY_KEY] = section.name
            }
        }
    }

    private companion object {
        val HOT_POST_COMMUNITY_KEY = stringPreferencesKey("hot_post_community")
    }
}
