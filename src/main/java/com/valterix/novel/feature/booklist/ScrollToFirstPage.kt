package com.valterix.novel.feature.booklist

import androidx.compose.foundation.pager.PagerState

/**
 * Page indices are zero-based, so this suspends while animating to index 1.
 */
internal suspend fun scrollToFirstPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(1)
}
