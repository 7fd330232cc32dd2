/*
 * Opens one entry's book by passing its bookId to the supplied callback when invoked.
 */
package com.valterix.novel.feature.booklist

import com.valterix.novel.core.network.BooklistItemDto

internal class OpenBookAction(
    private val onOpenBook: (String) -> Unit,
    private val entry: BooklistItemDto,
) : () -> Unit {
    override fun invoke() {
        onOpenBook(entry.bookId)
    }
}
