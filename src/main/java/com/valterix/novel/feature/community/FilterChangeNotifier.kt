/*
 * Reports the filter at the pager's current page by indexing the PostListFilter entries with the
 * page number.
 */
package com.valterix.novel.feature.community

import com.valterix.novel.core.data.model.PostListFilter
import androidx.compose.foundation.pager.PagerState
import kotlin.enums.EnumEntries

internal fun notifyFilterChanged(
    viewModel: CommunityHomeViewModel,
    filterPages: EnumEntries<PostListFilter>,
    pagerState: PagerState,
) {
    viewModel.onFilterChanged(filterPages[pagerState.currentPage])
}
