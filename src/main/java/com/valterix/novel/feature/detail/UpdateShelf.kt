/*
 * Carries out a shelf toggle the UI has already applied: shelved is expected to hold next before
 * the call, and only a failure writes it back.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiErrorCode
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.ShelfRepository

/** 加入或移出书架；失败时回滚书架状态，需要登录时弹出登录提示。 */
internal suspend fun updateShelf(
    next: Boolean,
    repo: ShelfRepository,
    bookId: String,
    shelved: MutableState<Boolean>,
    loginPrompt: MutableState<String?>,
    toast: MutableState<String?>,
) {
    // Success writes no state at all, leaving the optimistic value in place.
    val result = if (next) repo.add(bookId) else repo.remove(bookId)
    if (result is ApiResult.Failure) {
        shelved.value = !next  // 回滚书架状态
        when (result.error.code) {
            // An auth failure shows a login prompt naming the attempted action instead of a toast;
            // any other error code shows its message.
            ApiErrorCode.AUTH_REQUIRED -> loginPrompt.value = if (next) "加入书架" else "取消收藏"
            else -> toast.value = result.error.message
        }
    }
}
