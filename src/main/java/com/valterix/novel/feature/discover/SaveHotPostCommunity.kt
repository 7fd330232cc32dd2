/*
 * Persists the chosen hot-post community section; does nothing when no preference store is given.
 */
package com.valterix.novel.feature.discover

import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.prefs.DiscoverPreferenceStore

internal suspend fun saveHotPostCommunity(
    store: DiscoverPreferenceStore?,
    section: CommunitySection,
) {
    store?.writeHotPostCommunity(section)
}
