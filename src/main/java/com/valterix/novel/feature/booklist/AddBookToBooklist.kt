/*
 * Adds a book to a chosen booklist and writes the outcome into the add-to-booklist sheet's Compose
 * state holders, which the caller owns. After the repository call returns, busy is passed false in
 * either outcome before any message is set.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.network.ContainingBooklistDto

internal suspend fun addBookToBooklist(
    repository: BooklistRepository,
    target: ContainingBooklistDto,
    bookId: String,
    reason: MutableState<String>,
    busy: MutableState<Boolean>,
    message: MutableState<String>,
    selected: MutableState<ContainingBooklistDto?>,
    lists: MutableState<List<ContainingBooklistDto>>,
) {
    val result = repository.addBook(
        booklistId = target.booklistId,
        bookId = bookId,
        reason = reason.value.trim().ifBlank { null },
    )
    setAddToBooklistSheetBusy(busy, false)
    when (result) {
        is ApiResult.Success -> {
            // The message depends on alreadyIn: one text for a book that was already in the list
            // and another for a new addition, both naming target.title.
            setAddToBooklistSheetMessage(message, if (result.data.alreadyIn) "这本书已在《${target.title}》里" else "已加入《${target.title}》")
            setAddToBooklistSheetReason(reason, "")
            setAddToBooklistSheetSelected(selected, null)
            // Refetches the booklists containing this book. If that fetch yields no data, the
            // sheet gets an empty list instead of keeping the old one.
            setAddToBooklistSheetLists(lists, repository.containing(bookId).getOrNull() ?: emptyList())
        }

        is ApiResult.Failure -> setAddToBooklistSheetMessage(message, result.error.message)
    }
}
