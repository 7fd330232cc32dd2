/*
 * Saves the user's score for a book, reports it by toast, and bumps a reload counter so whatever
 * observes reloadKey can fetch fresh data.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.model.Book

internal suspend fun submitRating(
    loadedBook: Book?,
    bookRepository: BookRepository,
    bookId: String,
    score: Int,
    toast: MutableState<String?>,
    reloadKey: MutableIntState,
) {
    // Decided before the request from the book as loaded: a non-null myRating means this replaces
    // an earlier score, and a null book counts as a first rating.
    val modifying = loadedBook?.myRating != null
    when (val result = bookRepository.putRating(bookId, score)) {
        is ApiResult.Success -> {
            toast.value = if (modifying) "评分已修改为 $score 分" else "评分成功：$score 分"
            // Raised only on success, for example from 3 to 4; a failure leaves it unchanged, so
            // nothing reloads.
            reloadKey.intValue += 1
        }

        is ApiResult.Failure -> toast.value = result.error.message
    }
}
