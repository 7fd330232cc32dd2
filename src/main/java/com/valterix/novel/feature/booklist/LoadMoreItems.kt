/*
 * Runs the item pagination step, loadMoreItems, on a caller-supplied scope, passing the cursor,
 * loading flag, repository, booklist id, item list, has-more flag and notice state straight
 * through in that order.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState

import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.network.BooklistItemDto

import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.loadMoreItemsInScope(
    scope: CoroutineScope,
    itemCursor: MutableState<String?>,
    loadingMoreItems: MutableState<Boolean>,
    repository: BooklistRepository,
    booklistId: String,
    items: MutableState<List<BooklistItemDto>>,
    itemHasMore: MutableState<Boolean>,
    notice: MutableState<String?>,
) {
    // The call goes through the scope parameter, not through the receiver scope.
    scope.loadMoreItems(
        itemCursor,
        loadingMoreItems,
        repository,
        booklistId,
        items,
        itemHasMore,
        notice,
    )
}
