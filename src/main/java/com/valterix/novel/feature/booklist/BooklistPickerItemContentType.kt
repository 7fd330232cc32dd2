package com.valterix.novel.feature.booklist

import com.valterix.novel.core.network.BooklistSummaryDto

private class BooklistPickerItemContentType(
    private val contentType: (BooklistSummaryDto) -> Any?,
    private val items: List<BooklistSummaryDto>,
) : (Int) -> Any? {
    /**
     * Index must lie within items; the type is taken from that entry.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
