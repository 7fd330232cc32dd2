/*
 * Makes one comment the reply target and opens the composer.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState

import com.valterix.novel.core.data.BookComment

internal class ReplyTargetAction(
    private val comment: BookComment,
    private val replyTarget: MutableState<BookComment?>,
    private val composerOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Choosing the same comment again leaves the target as it is but still opens the composer.
        replyTarget.value = comment
        composerOpen.value = true
    }
}
