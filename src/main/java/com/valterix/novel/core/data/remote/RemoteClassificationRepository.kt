package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.ClassificationRepository
import com.valterix.novel.core.data.map
import com.valterix.novel.core.data.model.ClassificationCandidate
import com.valterix.novel.core.data.model.ClassificationOpinion
import com.valterix.novel.core.data.model.ClassificationSuggestion
import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.data.model.SuggestionChoice
import com.valterix.novel.core.network.ApiCall
import com.valterix.novel.core.network.ClassificationSuggestionRequest
import com.valterix.novel.core.network.NovelApi

/** [ClassificationRepository] over the backend: open candidates, votes on them and my votes. */
class RemoteClassificationRepository(private val api: NovelApi) : ClassificationRepository {

    override suspend fun listCandidates(cursor: String?, pageSize: Int): ApiResult<Page<ClassificationCandidate>> =
        ApiCall.execute { api.classificationCandidates(cursor, pageSize) }.map { page -> page.toPage { it.toDomain() } }

    override suspend fun getCandidate(candidateId: String): ApiResult<ClassificationCandidate> =
        ApiCall.execute { api.classificationCandidate(candidateId) }.map { it.toDomain() }

    /**
     * The vote goes out like RemoteBookRepository's: the choice as its wire genre, statusVersion in
     * groupId and the reason trimmed; [requestKey] makes a retry count once.
     */
    override suspend fun submitSuggestion(
        candidateId: String,
        choice: SuggestionChoice,
        reason: String,
        statusVersion: Long,
        requestKey: String,
    ): ApiResult<ClassificationCandidate> =
        ApiCall.execute {
            api.submitClassificationSuggestion(
                candidateId,
                ClassificationSuggestionRequest(decision = choice.toWire(), groupId = statusVersion, reason = reason.trim()),
                idempotencyKey = requestKey,
            )
        }.map { it.toDomain() }

    override suspend fun withdrawSuggestion(candidateId: String): ApiResult<ClassificationCandidate> =
        ApiCall.execute { api.withdrawClassificationSuggestion(candidateId) }.map { it.toDomain() }

    /**
     * Follows the cursor through all my votes, at most [MY_SUGGESTIONS_MAX_PAGES] pages of
     * [MY_SUGGESTIONS_PAGE_SIZE]. A failing page fails the whole list; votes whose choice this app
     * does not know are left out.
     */
    override suspend fun mySuggestions(): ApiResult<List<ClassificationSuggestion>> {
        val all = mutableListOf<ClassificationSuggestion>()
        var cursor: String? = null
        repeat(MY_SUGGESTIONS_MAX_PAGES) {
            val page = when (val result = ApiCall.execute { api.myClassificationSuggestions(cursor, MY_SUGGESTIONS_PAGE_SIZE) }) {
                is ApiResult.Success -> result.data
                is ApiResult.Failure -> return result
            }
            page.items.mapNotNullTo(all) { dto ->
                dto.choice.toSuggestionChoice()?.let { ClassificationSuggestion(dto.candidateId, it) }
            }
            cursor = page.nextCursor ?: return ApiResult.Success(all)
        }
        return ApiResult.Success(all)
    }

    /** Opinions whose choice this app does not know are left out; a missing reason reads as "". */
    override suspend fun classificationOpinions(candidateId: String): ApiResult<List<ClassificationOpinion>> =
        ApiCall.execute { api.classificationOpinions(candidateId) }.map { page ->
            page.items.mapNotNull { dto ->
                dto.choice.toSuggestionChoice()?.let { ClassificationOpinion(it, dto.reason.orEmpty()) }
            }
        }
}
