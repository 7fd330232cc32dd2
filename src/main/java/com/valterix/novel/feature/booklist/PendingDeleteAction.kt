/*
 * Marks one comment as pending deletion by storing it in the shared state when invoked.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState

import com.valterix.novel.core.data.BookComment

internal class PendingDeleteAction(
    private val comment: BookComment,
    private val pendingDelete: MutableState<BookComment?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = comment
    }
}
