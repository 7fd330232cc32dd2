/*
 * Favorites or unfavorites a booklist, based on the head's favoritedByMe flag. Success bumps
 * reload and failure sets notice to the error message.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.network.BooklistSummaryDto

/**
 * 切换收藏；成功就 reload，失败提示。
 * 依据 [BooklistSummaryDto.favoritedByMe] 决定取消收藏还是收藏。
 */
suspend fun toggleBooklistFavorite(
    head: BooklistSummaryDto,
    repository: BooklistRepository,
    booklistId: String,
    reload: MutableState<Int>,
    notice: MutableState<String?>,
) {
    // true calls unfavorite and false calls favorite. head itself is never modified here.
    val result = if (head.favoritedByMe) repository.unfavorite(booklistId) else repository.favorite(booklistId)
    when (result) {
        is ApiResult.Success -> reload.value++
        is ApiResult.Failure -> notice.value = result.error.message
    }
}
