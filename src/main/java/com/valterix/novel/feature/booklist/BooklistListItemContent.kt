package com.valterix.novel.feature.booklist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.network.BooklistSummaryDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One row; a favorite tap changes itemsDelegate at once, then reconciles it with the server
 * result.
 */
private class BooklistListItemContent(
    private val items: List<BooklistSummaryDto>,
    private val onOpenBooklist: (String) -> Unit,
    private val mode: BooklistListMode,
    private val scope: CoroutineScope,
    private val repository: BooklistRepository,
    private val onChanged: () -> Unit,
    private val itemsDelegate: MutableState<List<BooklistSummaryDto>>,
    private val noticeDelegate: MutableState<String?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // Only outside MINE mode and on booklists not owned by me is a favorite action passed;
        // otherwise null.
        BooklistCard(item, { onOpenBooklist(item.booklistId) }, if (mode != BooklistListMode.MINE && !item.ownedByMe) {
            {
                val target = !item.favoritedByMe
                // A favorited item with count 0 gives 0 + -1, which coerceAtLeast below holds at
                // 0.
                val delta = if (item.favoritedByMe) -1 else 1
                val current = booklistItems(itemsDelegate)
                // Update the list optimistically; the server result either confirms the count or restores the original item.
                setBooklistItems(itemsDelegate, current.map { if (it.booklistId == item.booklistId) it.copy(favoriteCount = (it.favoriteCount + delta).coerceAtLeast(0), favoritedByMe = target) else it })
                scope.launch {
                    when (val result = if (target) repository.favorite(item.booklistId) else repository.unfavorite(item.booklistId)) {
                        is ApiResult.Success -> {
                            setNotice(noticeDelegate, null)
                            // Rereads the state, which may have changed during the request; only
                            // the count comes from the server.
                            setBooklistItems(itemsDelegate, booklistItems(itemsDelegate).map { if (it.booklistId == item.booklistId) it.copy(favoriteCount = result.data) else it })
                            onChanged()
                        }
                        is ApiResult.Failure -> {
                            // Puts back the item captured at tap time, undoing the flipped flag
                            // and count.
                            setBooklistItems(itemsDelegate, booklistItems(itemsDelegate).map { if (it.booklistId == item.booklistId) item else it })
                            setNotice(noticeDelegate, result.error.message)
                        }
                    }
                }
            }
        } else null)
    }
}
