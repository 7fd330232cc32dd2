/*
 * Sends the user's feedback on a classification suggestion and maps the outcome onto four
 * caller-owned state holders: the submitting flag, the classification context, a toast and an
 * inline error.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.model.ClassificationContext
import com.valterix.novel.core.data.model.SuggestionChoice

/** 提交对分类建议的反馈；请求结束（成功/失败）后都清除 submitting。 */
internal suspend fun reportClassification(
    bookRepository: BookRepository,
    bookId: String,
    choice: SuggestionChoice,
    reason: String,
    classifySubmitting: MutableState<Boolean>,
    classification: MutableState<ClassificationContext?>,
    toast: MutableState<String?>,
    classifyError: MutableState<String?>,
) {
    val result = bookRepository.submitClassificationReport(bookId, choice, reason)
    // Cleared right after the request returns and before branching, so the submit flag drops on
    // success and on failure alike.
    classifySubmitting.value = false
    // Failure writes only classifyError and leaves classification set, so the context survives;
    // only success nulls it and shows the toast.
    when (result) {
        is ApiResult.Success -> {
            classification.value = null  // 提交成功后清空分类浮层
            toast.value = "已提交，管理员会尽快处理"
        }

        is ApiResult.Failure -> classifyError.value = result.error.message
    }
}
