package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState

import com.valterix.novel.core.network.BooklistItemDto

internal class EntryMenuAction(
    private val entry: BooklistItemDto,
    private val entryMenuDelegate: MutableState<BooklistItemDto?>,
) : () -> Unit {
    /**
     * Overwrites any entry previously stored in the shared menu state.
     */
    override fun invoke() {
        entryMenuDelegate.value = entry
    }
}
