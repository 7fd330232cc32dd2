/*
 * Suspends while the pager animates its scroll to the given page.
 */
package com.valterix.novel.feature.discover

import androidx.compose.foundation.pager.PagerState

internal suspend fun animatePagerToIndex(
    pagerState: PagerState,
    index: Int,
) {
    pagerState.animateScrollToPage(index)
}
