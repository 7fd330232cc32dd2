/*
 * Saves an edited reason for one booklist entry and then updates the detail screen's state
 * holders. Busy is passed false and the reason target is cleared whatever the result. Success then
 * increments reload, while failure sets a notice.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.network.BooklistItemDto

internal suspend fun updateBookReason(
    repository: BooklistRepository,
    booklistId: String,
    entry: BooklistItemDto,
    reasonDraft: MutableState<String>,
    entryBusy: MutableState<Boolean>,
    reasonTarget: MutableState<BooklistItemDto?>,
    reload: MutableState<Int>,
    notice: MutableState<String?>,
) {
    // The draft is trimmed before sending, and a blank draft becomes null. For example, "\n " is
    // sent as null.
    when (val result = repository.updateReason(booklistId, entry.bookId, reasonDraft.value.trim().ifBlank { null })) {
        is ApiResult.Success -> {
            setBooklistDetailScreenEntryBusy(entryBusy, false)
            setBooklistDetailScreenReasonTarget(reasonTarget, null)
            // Increments reload, so a value of 5 becomes 6.
            setBooklistDetailScreenReload(reload, reload.value + 1)
        }

        is ApiResult.Failure -> {
            setBooklistDetailScreenEntryBusy(entryBusy, false)
            // On failure the editing target is still cleared, the same as on success.
            setBooklistDetailScreenReasonTarget(reasonTarget, null)
            setBooklistDetailScreenNotice(notice, result.error.message)
        }
    }
}
