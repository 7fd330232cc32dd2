/*
 * Renders one comment row, picked from a list by index, and connects its callbacks to Compose
 * state that the caller owns. A like is applied to the comments state at once. It is then
 * overwritten with the repository's response, or rolled back with a toast if the call fails.
 * Delete is offered only when moderation is allowed. Like and reply show a login prompt to
 * signed-out users. Reply, replies and image taps only set state that other UI reads to open the
 * composer, a replies sheet or an image viewer.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BookRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun CommentItemContent(
    items: List<BookComment>,
    isLoggedIn: Boolean,
    scope: CoroutineScope,
    bookRepository: BookRepository,
    bookId: String,
    comments: MutableState<List<BookComment>>,
    highlightedCommentId: MutableState<String?>,
    canModerate: MutableState<Boolean>,
    deleteTarget: MutableState<BookComment?>,
    loginPrompt: MutableState<Boolean>,
    toast: MutableState<String?>,
    tipDetailTarget: MutableState<BookComment?>,
    replyTarget: MutableState<BookComment?>,
    composerError: MutableState<String?>,
    images: MutableState<List<ReplyImage>>,
    showComposer: MutableState<Boolean>,
    viewerUris: MutableState<List<String>>,
    viewerIndex: MutableIntState,
    repliesSheetCommentId: MutableState<String?>,
    index: Int,
) {
    // The index must be within items; an out-of-range value throws.
    val comment = items[index]
    CommentItem(
        comment = comment,
        highlighted = highlightedCommentId.value == comment.commentId,
        onDeleteComment = if (canModerate.value) {
            { deleteTarget.value = comment }
        } else {
            // A null handler means the row gets no delete action.
            null
        },
        onLikeClick = {
            if (!isLoggedIn) {
                loginPrompt.value = true
                return@CommentItem
            }
            val previousLiked = comment.isLiked
            comments.value = comments.value.replaceCommentEnvelope(comment.commentId) {
                it.copy(isLiked = !previousLiked, likeCnt = it.likeCnt + if (previousLiked) -1 else 1)
            }
            scope.launch {
                when (
                    val result = bookRepository.likeComment(
                        bookId = bookId,
                        commentId = comment.commentId,
                    )
                ) {
                    is ApiResult.Success -> {
                        // The server's values replace the local guess, so the count matches the
                        // response.
                        comments.value = comments.value.updateCommentEnvelope(comment.commentId) {
                            it.copy(isLiked = result.data.isLiked, likeCnt = result.data.likeCount)
                        }
                    }
                    is ApiResult.Failure -> {
                        comments.value = comments.value.updateCommentEnvelope(comment.commentId) {
                            // Restores the values captured before the tap, for example back to
                            // unliked with 5.
                            it.copy(isLiked = previousLiked, likeCnt = comment.likeCnt)
                        }
                        toast.value = result.error.message
                    }
                }
            }
        },
        onTipClick = { tipDetailTarget.value = comment },
        onReplyClick = {
                if (!isLoggedIn) {
                    loginPrompt.value = true
                    Unit
                } else {
                    // Opening the composer for a reply clears any earlier error and any attached
                    // images.
                    replyTarget.value = comment
                    composerError.value = null
                    images.value = emptyList()
                    showComposer.value = true
                    Unit
                }
        },
        onRepliesClick = {
            repliesSheetCommentId.value = comment.commentId
        },
        onImageClick = { uris, imageIndex ->
            viewerUris.value = uris
            viewerIndex.intValue = imageIndex
        },
    )
}
