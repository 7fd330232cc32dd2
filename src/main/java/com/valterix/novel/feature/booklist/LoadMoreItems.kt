package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState

import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.network.BooklistItemDto

import kotlinx.coroutines.CoroutineScope

/**
 * Work is launched on the scope argument, not the receiver, so that scope's lifetime governs it.
 */
internal fun CoroutineScope.loadMoreItemsInScope(
    scope: CoroutineScope,
    itemCursorDelegate: MutableState<String?>,
    loadingMoreItemsDelegate: MutableState<Boolean>,
    repository: BooklistRepository,
    booklistId: String,
    itemsDelegate: MutableState<List<BooklistItemDto>>,
    itemHasMoreDelegate: MutableState<Boolean>,
    noticeDelegate: MutableState<String?>,
) {
    // All state holders and identifiers are forwarded unchanged, in the same order.
    scope.loadMoreItems(
        itemCursorDelegate,
        loadingMoreItemsDelegate,
        repository,
        booklistId,
        itemsDelegate,
        itemHasMoreDelegate,
        noticeDelegate,
    )
}
