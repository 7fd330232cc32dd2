/*
 * Flips the current user's like on one comment through the repository. On success it replaces that
 * comment in the shared list using the server's count and the new liked flag.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BookRepository

internal suspend fun toggleLikeComment(
    repository: BookRepository,
    bookId: String,
    comment: BookComment,
    comments: MutableState<List<BookComment>>,
    toast: MutableState<String?>,
) {
    val nextLiked = !comment.likedByMe
    when (val result = repository.likeComment(bookId, comment.commentId, nextLiked)) {
        is ApiResult.Success -> {
            // Matching is by commentId, so every entry with that id is updated. On failure the
            // list stays unchanged.
            comments.value = comments.value.map {
                if (it.commentId == comment.commentId) {
                    // result.data becomes likeCount: liking a comment at 4 likes stores whatever
                    // the server returns, such as 5, together with likedByMe = true.
                    it.copy(likeCount = result.data, likedByMe = nextLiked)
                } else it
            }
        }
        is ApiResult.Failure -> toast.value = result.error.message
    }
}
