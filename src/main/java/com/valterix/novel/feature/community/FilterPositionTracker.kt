/*
 * Copies the pager's fractional scroll position into a float state once per frame until the
 * calling coroutine is cancelled.
 */
package com.valterix.novel.feature.community

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.foundation.pager.PagerState

internal suspend fun trackFilterPosition(
    pagerState: PagerState,
    filterPosition: MutableFloatState,
) {
    while (true) {
        // Page 1 with an offset fraction of 0.4 gives 1.4.
        val position = pagerState.currentPage + pagerState.currentPageOffsetFraction
        if (position != filterPosition.floatValue) {
            filterPosition.floatValue = position
        }
        withFrameNanos { }
    }
}
