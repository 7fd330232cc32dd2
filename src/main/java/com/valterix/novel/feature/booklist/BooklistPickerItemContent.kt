package com.valterix.novel.feature.booklist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.valterix.novel.core.network.BooklistSummaryDto

private class BooklistPickerItemContent(
    private val items: List<BooklistSummaryDto>,
    private val pickedDelegate: MutableState<Set<String>>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        // The row shows as picked when the set holds its id; a tap toggles that id.
        PickerRow(item, pickedIds(pickedDelegate).contains(item.booklistId)) { togglePicked(pickedDelegate, item.booklistId) }
    }
}
