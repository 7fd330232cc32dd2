/*
 * Animates the pager to this tab's page, using the tab's enum ordinal as the page index, so page
 * order must match declaration order.
 */
package com.valterix.novel.feature.profile

import androidx.compose.foundation.pager.PagerState

internal class UserHistoryTabScroll(
    private val pagerState: PagerState,
    private val tab: HistoryTab,
) {
    suspend fun scrollToTab() {
        pagerState.animateScrollToPage(tab.ordinal)
    }
}
