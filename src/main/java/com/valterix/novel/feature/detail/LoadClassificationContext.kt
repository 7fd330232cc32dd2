/*
 * Fetches a book's classification context and writes the outcome into Compose state: the data on
 * success, the error message as a toast on failure.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.model.ClassificationContext

internal suspend fun loadClassificationContext(
    repository: BookRepository,
    bookId: String,
    classification: MutableState<ClassificationContext?>,
    toast: MutableState<String?>,
    classificationLoading: MutableState<Boolean>,
) = when (val result = repository.classificationContext(bookId)) {
    is ApiResult.Failure -> {
        // On failure the previous classification value stays as it was, and only the loading flag
        // is cleared.
        toast.value = result.error.message
        classificationLoading.value = false
    }

    is ApiResult.Success -> {
        classification.value = result.data
        classificationLoading.value = false
    }
}
