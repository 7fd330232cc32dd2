/*
 * Suspends until the pager finishes its animated scroll to the given page index.
 */
package com.valterix.novel.feature.notification

import androidx.compose.foundation.pager.PagerState

internal suspend fun animatePagerToIndex(
    pagerState: PagerState,
    index: Int,
) {
    pagerState.animateScrollToPage(index)
}
