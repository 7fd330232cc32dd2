package com.valterix.novel.core.prefs

import com.valterix.novel.core.model.CommunitySection

/** The community whose hot posts Discover shows; null when none was chosen. */
interface DiscoverPreferenceStore {
    suspend fun readHotPostCommunity(): CommunitySection?

    suspend fun writeHotPostCommunity(section: CommunitySection?)
}
