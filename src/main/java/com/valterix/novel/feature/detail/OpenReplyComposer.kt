/*
 * Handles the reply button. When logged out it only sets a login prompt text; otherwise it makes
 * this comment the reply target, clears any earlier composer error and attached images, then shows
 * the composer.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.BookComment

internal class OpenReplyComposer(
    private val isLoggedIn: Boolean,
    private val comment: BookComment,
    private val loginPrompt: MutableState<String?>,
    private val replyTarget: MutableState<BookComment?>,
    private val composerError: MutableState<String?>,
    private val images: MutableState<List<ReplyImage>>,
    private val showComposer: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (!isLoggedIn) {
            loginPrompt.value = "回复书评"
        } else {
            replyTarget.value = comment
            composerError.value = null
            images.value = emptyList()
            showComposer.value = true
        }
    }
}
