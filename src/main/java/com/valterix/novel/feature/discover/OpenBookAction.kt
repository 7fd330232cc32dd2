/*
 * A no-argument action that opens the book identified by the rank item's refId.
 */
package com.valterix.novel.feature.discover

import com.valterix.novel.core.data.model.RankItem

internal class OpenBookAction(
    private val onOpenBook: (String) -> Unit,
    private val item: RankItem,
) : () -> Unit {
    override fun invoke() {
        onOpenBook(item.refId)
    }
}
