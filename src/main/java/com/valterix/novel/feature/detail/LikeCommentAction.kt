/*
 * Handles taps on a comment's like button. It either sets a login prompt or launches a coroutine
 * that toggles the like on the server and patches the shared comment list.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BookRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LikeCommentAction(
    private val isLoggedIn: Boolean,
    private val scope: CoroutineScope,
    private val loginPrompt: MutableState<String?>,
    private val comment: BookComment,
    private val repository: BookRepository,
    private val bookId: String,
    private val comments: MutableState<List<BookComment>>,
    private val toast: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The login state is a constructor value, so it is fixed when the handler is built and not
        // rechecked at tap time.
        if (!isLoggedIn) {
            loginPrompt.value = "给书评点赞"
            return
        }
        scope.launch {
            toggleLikeComment(repository, bookId, comment, comments, toast)
        }
    }
}
