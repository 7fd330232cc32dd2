/*
 * Moves a book from one booklist to another and reports the result through the booklist detail
 * screen's state holders. The caller provides these holders. Each outcome passes false to
 * entryBusy.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.network.BooklistItemDto
import com.valterix.novel.core.network.BooklistSummaryDto

internal suspend fun moveBookInBooklist(
    repository: BooklistRepository,
    booklistId: String,
    target: BooklistSummaryDto,
    entry: BooklistItemDto,
    entryBusy: MutableState<Boolean>,
    moveEntry: MutableState<BooklistItemDto?>,
    reload: MutableState<Int>,
    notice: MutableState<String?>,
) {
    // The arguments are the source list id, the target summary's id, and the moved entry's bookId.
    when (val result = repository.moveBook(booklistId, target.booklistId, entry.bookId)) {
        is ApiResult.Success -> {
            setBooklistDetailScreenEntryBusy(entryBusy, false)
            setBooklistDetailScreenMoveEntry(moveEntry, null)
            // Incrementing the reload value, for example from 3 to 4, gives state readers a new
            // value after a successful move.
            setBooklistDetailScreenReload(reload, reload.value + 1)
        }

        is ApiResult.Failure -> {
            // On failure the move target is left set, so the pending move is not cleared.
            setBooklistDetailScreenEntryBusy(entryBusy, false)
            setBooklistDetailScreenNotice(notice, result.error.message)
        }
    }
}
