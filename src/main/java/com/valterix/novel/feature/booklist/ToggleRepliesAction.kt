package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState

import com.valterix.novel.core.data.BookComment

internal class ToggleRepliesAction(
    private val comment: BookComment,
    private val repliesOfId: MutableState<String?>,
) : () -> Unit {
    /**
     * Stores this comment's id; calling again while it is stored clears it.
     */
    override fun invoke() {
        repliesOfId.value = comment.commentId.takeIf { it != repliesOfId.value }
    }
}
