/*
 * Wraps one ranked booklist entry as a no-argument callback, usable anywhere a () -> Unit is
 * expected, that opens that booklist by its id.
 */
package com.valterix.novel.feature.booklist

import com.valterix.novel.core.network.BooklistRankItemDto

internal class BooklistRankOpenAction(
    private val onOpenBooklist: (String) -> Unit,
    private val entry: BooklistRankItemDto,
) : () -> Unit {
    override fun invoke() {
        onOpenBooklist(entry.booklistId)
    }
}
