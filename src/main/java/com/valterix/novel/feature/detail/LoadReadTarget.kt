/*
 * Fetches the read target for one book and reports the outcome only through Compose state holders
 * the caller owns, so the screen reacts by recomposition rather than by a return value.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.ReadTarget

/**
 * 拉取本书的阅读目标：成功时写入 pendingRead，失败时提示错误；结束后清除 readLaunching。
 */
internal suspend fun loadReadTarget(
    bookRepository: BookRepository,
    bookId: String,
    pendingRead: MutableState<ReadTarget?>,
    toast: MutableState<String?>,
    readLaunching: MutableState<Boolean>,
) {
    when (val result = bookRepository.readTarget(bookId)) {
        is ApiResult.Success -> pendingRead.value = result.data
        is ApiResult.Failure -> toast.value = result.error.message
    }
    // Reached after both branches, so the launching flag clears whether or not a target arrived.
    readLaunching.value = false
}
