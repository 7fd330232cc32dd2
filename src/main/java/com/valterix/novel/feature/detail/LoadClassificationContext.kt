package com.valterix.novel.feature.detail

import androidx.compose.runtime.z

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.model.ClassificationContext

/**
 * The loading flag is cleared on both outcomes. A failure leaves classification untouched and
 * reports through toast, not an error field.
 */
internal suspend fun loadClassificationContext(
    repository: BookRepository,
    bookId: String,
    classification: z<ClassificationContext?>,
    toast: z<String?>,
    classificationLoading: z<Boolean>,
) = when (val result = repository.classificationContext(bookId)) {
    is ApiResult.Failure -> {
        setToast(toast, result.error.message)
        setClassificationLoading(classificationLoading, value = false)
    }

    is ApiResult.Success -> {
        setClassification(classification, result.data)
        setClassificationLoading(classificationLoading, value = false)
    }
}
