/*
 * Casts a given number of votes for a book, reports the result by toast and increments reloadKey
 * on success.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookRepository
import java.util.UUID

/** 每次调用生成一个新的 UUID 作为本次投票的操作 ID。 */
internal suspend fun voteForBook(
    bookRepository: BookRepository,
    bookId: String,
    amount: Int,
    toast: MutableState<String?>,
    reloadKey: MutableIntState,
) {
    // Made inside the function, so every call, a retry after failure included, sends a different
    // ID.
    val clientOpId = UUID.randomUUID().toString()
    when (val result = bookRepository.vote(bookId, amount, clientOpId)) {
        is ApiResult.Success -> {
            // Echoes amount as passed; for example, an amount of 5 gives 投票成功，已投 5 票.
            toast.value = "投票成功，已投 $amount 票"
            reloadKey.intValue += 1  // 刷新书籍详情
        }

        is ApiResult.Failure -> toast.value = result.error.message
    }
}
