/*
 * Jumps the given pager straight to page 0 without animating.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.foundation.pager.PagerState

/** 让分页器回到第 0 页。 */
suspend fun scrollBooklistPagerToStart(
    pagerState: PagerState,
) {
    pagerState.scrollToPage(0)
}
