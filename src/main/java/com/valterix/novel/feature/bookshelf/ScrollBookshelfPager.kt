/*
 * Suspends until the pager's animated scroll to the given page finishes.
 */
package com.valterix.novel.feature.bookshelf

import androidx.compose.foundation.pager.PagerState

/** 将分页器动画滚动到指定页。 */
internal suspend fun scrollBookshelfPager(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index)
}
