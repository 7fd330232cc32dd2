/*
 * Animates the booklist pager to page index 1, suspending until the scroll finishes.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollBooklistPagerToFavorites(pagerState: PagerState) {
    pagerState.animateScrollToPage(1)
}
