package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.model.SuggestionChoice
import com.valterix.novel.core.network.CandidateViewDto
import com.valterix.novel.core.network.ClassificationSuggestionRequest
import com.valterix.novel.core.network.NovelApi
import retrofit2.Response

/**
 * 分类建议提交的网络调用：以 candidateId + 选择 + [reason] + 乐观锁 [statusVersion] 提交
 * [NovelApi.submitClassificationSuggestion]，返回 Retrofit [Response]<CandidateViewDto>。
 */
internal suspend fun submitClassificationSuggestionCall(
    api: NovelApi,
    candidateId: String,
    choice: SuggestionChoice,
    reason: String,
    statusVersion: Long,
): Response<CandidateViewDto> {
    // 稳定幂等键：由 candidateId+choice+reason+statusVersion 派生，相同输入得到同一键。
    val key = stableKey(candidateId, choice.toWire(), reason, statusVersion)
    // A retry with unchanged inputs sends the same key, while a new statusVersion produces a
    // different key.
    return api.submitClassificationSuggestion(
        candidateId,
        ClassificationSuggestionRequest(decision = choice.toWire(), groupId = statusVersion, reason = reason),
        idempotencyKey = key,
    )
}
