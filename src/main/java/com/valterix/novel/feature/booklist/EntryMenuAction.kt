/*
 * Opens the menu for one booklist entry by storing that entry in the shared menu state when
 * invoked.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState

import com.valterix.novel.core.network.BooklistItemDto

internal class EntryMenuAction(
    private val entry: BooklistItemDto,
    private val entryMenu: MutableState<BooklistItemDto?>,
) : () -> Unit {
    override fun invoke() {
        entryMenu.value = entry
    }
}
