/*
 * Posts a top-level comment or a reply and folds the result into shared Compose state. The reply
 * target decides which one is posted. commentSubmitting is cleared on both outcomes. Only success
 * closes the composer, drops the reply target and bumps reload.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BooklistRepository

/** 发顶层评论或回复。 */
suspend fun postBooklistComment(
    repository: BooklistRepository,
    booklistId: String,
    text: String,
    replyTarget: MutableState<BookComment?>,
    commentSubmitting: MutableState<Boolean>,
    composerOpen: MutableState<Boolean>,
    reload: MutableState<Int>,
    commentError: MutableState<String?>,
) {
    val content = text.trim()
    // If replyTarget holds no comment, parentId is null and the post is a top-level comment.
    val parentId = replyTarget.value?.commentId
    val result = repository.postComment(booklistId, content, parentId)
    commentSubmitting.value = false
    // On failure the composer and reply target are left as they were, so the same reply can be
    // retried.
    when (result) {
        is ApiResult.Success -> {
            composerOpen.value = false
            replyTarget.value = null
            reload.value++
        }
        is ApiResult.Failure -> commentError.value = result.error.message
    }
}
