package com.valterix.novel.feature.booklist

import androidx.compose.foundation.pager.d

/** 让分页器回到第 0 页。 */
suspend fun scrollBooklistPagerToStart(
    pagerState: d,
) {
    pagerState.g(0)
}
