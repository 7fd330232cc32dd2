package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState

import com.valterix.novel.core.data.BookComment

internal class ReplyTargetAction(
    private val comment: BookComment,
    private val replyTargetDelegate: MutableState<BookComment?>,
    private val composerOpenDelegate: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Writes the target before opening the composer, so readers of the flag find it set.
     */
    override fun invoke() {
        replyTargetDelegate.value = comment
        composerOpenDelegate.value = true
    }
}
