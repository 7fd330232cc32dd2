/*
 * Animates the pager to the given page index and suspends until the animation finishes.
 */
package com.valterix.novel.feature.community

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToPageAt(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}
