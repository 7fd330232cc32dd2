/*
 * Stores every emitted scroll index in booklistScrollIndex under this collector's booklistId.
 */
package com.valterix.novel.feature.booklist

import kotlinx.coroutines.flow.FlowCollector

internal class ScrollIndexCollector(
    private val booklistId: String,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        booklistScrollIndex[booklistId] = value
    }
}
