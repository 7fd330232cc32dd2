/*
 * Click handler that marks its captured comment as the pending delete target, which
 * deleteCommentAndReload clears after a successful delete.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.BookComment

internal class SetDeleteTarget(
    private val comment: BookComment,
    private val deleteTarget: MutableState<BookComment?>,
) : () -> Unit {
    override fun invoke() { deleteTarget.value = comment }
}
