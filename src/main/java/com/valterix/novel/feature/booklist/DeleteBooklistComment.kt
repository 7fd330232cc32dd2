/*
 * Deletes a booklist comment or reply, with an optional reason, and folds the result into shared
 * Compose state. On success it clears the pending target, reason, error and open replies and bumps
 * the reload counter. On failure it keeps them and sets the error message.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BooklistRepository

/** 删除评论/回复；原因可选。 */
suspend fun deleteBooklistComment(
    repository: BooklistRepository,
    booklistId: String,
    target: BookComment,
    deleteReason: MutableState<String>,
    busy: MutableState<Boolean>,
    pendingDelete: MutableState<BookComment?>,
    deleteError: MutableState<String?>,
    repliesOfId: MutableState<String?>,
    reload: MutableState<Int>,
) {
    val commentId = target.commentId
    // Whitespace-only input such as "  " trims to empty and becomes null, so no blank reason is
    // sent.
    val reason = deleteReason.value.trim().ifEmpty { null }
    val result = repository.deleteComment(booklistId, commentId, reason)
    // Cleared before branching, so busy is reset on both outcomes.
    busy.value = false
    when (result) {
        is ApiResult.Success -> {
            pendingDelete.value = null
            deleteReason.value = ""
            deleteError.value = null
            repliesOfId.value = null
            reload.value++
        }
        is ApiResult.Failure -> deleteError.value = result.error.message
    }
}
