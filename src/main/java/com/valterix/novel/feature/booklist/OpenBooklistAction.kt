/*
 * A no-argument function object that, when invoked, passes the stored item's booklist ID to the
 * stored callback.
 */
package com.valterix.novel.feature.booklist

import com.valterix.novel.core.network.BooklistSummaryDto

/** 打开书单：以书单 ID 调用 onOpenBooklist。 */
internal class OpenBooklistAction(
    private val onOpenBooklist: (String) -> Unit,
    private val item: BooklistSummaryDto,
) : () -> Unit {
    override fun invoke() {
        onOpenBooklist(item.booklistId)
    }
}
