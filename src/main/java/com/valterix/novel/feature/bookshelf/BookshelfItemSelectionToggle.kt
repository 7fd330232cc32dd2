/*
 * Toggles one bookshelf item's selection: invoking it reads the shared selected-ID set and writes
 * back a new set with the item's bookId added if missing, removed if present.
 */
package com.valterix.novel.feature.bookshelf

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.model.BookshelfItem

internal class BookshelfItemSelectionToggle(
    private val item: BookshelfItem,
    private val selectedIds: MutableState<Set<String>>,
) : () -> Unit {
    override fun invoke() {
        val current = readSelectedIds(selectedIds)
        writeSelectedIds(
            selectedIds,
            if (item.bookId in current) current - item.bookId else current + item.bookId,
        )
    }
}
