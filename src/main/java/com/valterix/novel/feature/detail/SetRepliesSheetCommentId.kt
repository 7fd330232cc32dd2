/*
 * Handler that stores the comment's id, rather than the whole comment, in the replies-sheet state
 * holder.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.BookComment

internal class SetRepliesSheetCommentId(
    private val comment: BookComment,
    private val repliesSheetCommentId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() { repliesSheetCommentId.value = comment.commentId }
}
