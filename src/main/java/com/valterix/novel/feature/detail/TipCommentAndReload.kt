/*
 * Sends a tip of the given points amount for one comment and reflects the result in shared state.
 * Success clears the tip target, shows the amount in a toast and bumps the reload counter; failure
 * only shows the error.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BookRepository
import java.util.UUID

internal suspend fun tipCommentAndReload(
    repository: BookRepository,
    bookId: String,
    comment: BookComment,
    amount: Int,
    tipTarget: MutableState<BookComment?>,
    toast: MutableState<String?>,
    reloadKey: MutableIntState,
) {
    // Each call makes a new random UUID and passes it as the last tipComment argument.
    val key = UUID.randomUUID().toString()
    when (val result = repository.tipComment(bookId, comment.commentId, amount, null, key)) {
        is ApiResult.Success -> {
            tipTarget.value = null
            toast.value = "已打赏 $amount 积分"
            reloadKey.intValue += 1
        }
        is ApiResult.Failure -> {
            toast.value = result.error.message
        }
    }
}
