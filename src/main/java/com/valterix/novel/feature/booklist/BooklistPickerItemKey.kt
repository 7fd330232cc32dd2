package com.valterix.novel.feature.booklist

import com.valterix.novel.core.network.BooklistSummaryDto

private class BooklistPickerItemKey(
    private val key: (BooklistSummaryDto) -> Any,
    private val items: List<BooklistSummaryDto>,
) : (Int) -> Any {
    /**
     * Index must lie within items; the key is taken from that entry.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
