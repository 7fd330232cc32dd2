/*
 * Submits a classification suggestion for a candidate and reflects the result in Compose state
 * holders, clearing the submitting flag in both outcomes.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.model.ClassificationCandidate
import com.valterix.novel.core.data.model.ClassificationContext
import com.valterix.novel.core.data.model.SuggestionChoice

@Suppress("CognitiveComplexMethod")
internal suspend fun submitClassificationFromDetail(
    repository: BookRepository,
    candidate: ClassificationCandidate,
    choice: SuggestionChoice,
    reason: String,
    classifySubmitting: MutableState<Boolean>,
    classification: MutableState<ClassificationContext?>,
    toast: MutableState<String?>,
    classifyError: MutableState<String?>,
) {
    // A blank or whitespace-only reason is sent as a fixed placeholder text, and the candidate's
    // statusVersion is passed along with its id.
    when (
        val result =
            repository.submitClassificationSuggestion(
                candidateId = candidate.candidateId,
                choice = choice,
                reason = reason.trim().ifBlank { "未填写理由" },
                statusVersion = candidate.statusVersion,
            )
    ) {
        is ApiResult.Failure -> {
            classifySubmitting.value = false
            classifyError.value = result.error.message
        }

        is ApiResult.Success -> {
            classifySubmitting.value = false
            // Success clears the loaded context to null and posts a confirmation toast, while
            // failure keeps the context and sets classifyError instead of a toast.
            classification.value = null
            toast.value = "已提交分类建议"
        }
    }
}
