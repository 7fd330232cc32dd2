/*
 * Declares the suspend data-source contract for classification candidates: cursor-paged listing,
 * fetching one candidate, submitting and withdrawing a suggestion, and listing the caller's own
 * suggestions, each wrapped in an ApiResult.
 */
package com.valterix.novel.core.data

import com.valterix.novel.core.data.model.ClassificationCandidate
import com.valterix.novel.core.data.model.ClassificationOpinion
import com.valterix.novel.core.data.model.ClassificationSuggestion
import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.data.model.SuggestionChoice

interface ClassificationRepository {
    suspend fun listCandidates(cursor: String?, pageSize: Int = 20): ApiResult<Page<ClassificationCandidate>>
    suspend fun getCandidate(candidateId: String): ApiResult<ClassificationCandidate>
    suspend fun submitSuggestion(
        candidateId: String,
        choice: SuggestionChoice,
        reason: String,
        statusVersion: Long,
        requestKey: String,
    ): ApiResult<ClassificationCandidate>
    suspend fun withdrawSuggestion(candidateId: String): ApiResult<ClassificationCandidate>
    suspend fun mySuggestions(): ApiResult<List<ClassificationSuggestion>>
    /**
     * An implementation that does not override this gets a TARGET_UNAVAILABLE Failure with a fixed
     * message instead of data, so callers must handle that error state.
     */
    suspend fun classificationOpinions(candidateId: String): ApiResult<List<ClassificationOpinion>> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持分类建议查询"))
}
