/*
 * Suspends to fetch the site invite text from the data sources; the result may be null.
 */
package com.valterix.novel.navigation

import com.valterix.novel.core.data.AppDataSources

internal class SiteInviteTextLoader(
    private val sources: AppDataSources,
) {
    suspend fun load(): String? = sources.loadSiteInviteText()
}
