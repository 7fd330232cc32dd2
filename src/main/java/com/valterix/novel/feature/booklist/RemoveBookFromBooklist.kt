/*
 * Removes one entry from a booklist and writes the result into the detail screen's state holders.
 * Busy is passed false and the entry menu is cleared in both outcomes. Only success bumps reload,
 * and only failure sets a notice.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.network.BooklistItemDto

internal suspend fun removeBookFromBooklist(
    repository: BooklistRepository,
    booklistId: String,
    entry: BooklistItemDto,
    entryBusy: MutableState<Boolean>,
    entryMenu: MutableState<BooklistItemDto?>,
    reload: MutableState<Int>,
    notice: MutableState<String?>,
) {
    when (val result = repository.removeBook(booklistId, entry.bookId)) {
        is ApiResult.Success -> {
            setBooklistDetailScreenEntryBusy(entryBusy, false)
            setBooklistDetailScreenEntryMenu(entryMenu, null)
            // Adds one to the current reload value, for example 0 becomes 1.
            setBooklistDetailScreenReload(reload, reload.value + 1)
        }

        is ApiResult.Failure -> {
            setBooklistDetailScreenEntryBusy(entryBusy, false)
            setBooklistDetailScreenEntryMenu(entryMenu, null)
            // The notice shows the failure's error message text.
            setBooklistDetailScreenNotice(notice, result.error.message)
        }
    }
}
