/*
 * Deletes one comment through the repository with an optional reason, then writes the outcome into
 * shared Compose state: a busy flag, the pending delete target, a toast text and a reload counter.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BookRepository

internal suspend fun deleteCommentAndReload(
    repository: BookRepository,
    bookId: String,
    target: BookComment,
    reason: String?,
    deleting: MutableState<Boolean>,
    deleteTarget: MutableState<BookComment?>,
    toast: MutableState<String?>,
    reloadKey: MutableIntState,
) {
    when (val result = repository.deleteComment(bookId, target.commentId, reason)) {
        is ApiResult.Success -> {
            deleting.value = false
            deleteTarget.value = null
            toast.value = "已删除"
            // Incrementing the counter is the only reload signal here, since the comment list
            // itself is not edited.
            reloadKey.intValue += 1
        }
        is ApiResult.Failure -> {
            // On failure the delete target is left set.
            deleting.value = false
            toast.value = result.error.message
        }
    }
}
