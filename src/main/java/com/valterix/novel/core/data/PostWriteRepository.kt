/*
 * Declares the write side of the community data source: image upload, creating posts and replies,
 * reporting, tipping, tip previews and tip record pages, each returning an ApiResult. Only
 * uploadImage, createPost and createReply have no body and must be implemented. report, tip,
 * tipPreview and tipRecords default to an ApiResult.Failure with TARGET_UNAVAILABLE, so a data
 * source without them still compiles and callers get an error instead of a crash.
 */
package com.valterix.novel.core.data

import com.valterix.novel.core.network.TipPreviewDto
import com.valterix.novel.core.network.TipResultDto

interface PostWriteRepository {
    /**
     * onProgress defaults to a no-op lambda, so callers that show no progress can omit it.
     */
    suspend fun uploadImage(bytes: ByteArray, mimeType: String, onProgress: (Float) -> Unit = {}): ApiResult<String>
    suspend fun createPost(
        communityId: String,
        title: String,
        content: String,
        images: List<String> = emptyList(),
        bookCards: List<BookCardDraft> = emptyList(),
        booklistIds: List<String> = emptyList(),
    ): ApiResult<String>

    suspend fun createReply(
        postId: String,
        content: String,
        parentReplyId: String? = null,
        replyToReplyId: String? = null,
        images: List<String> = emptyList(),
        bookCards: List<BookCardDraft> = emptyList(),
        booklistIds: List<String> = emptyList(),
        idempotencyKey: String? = null,
    ): ApiResult<String>

    /**
     * idempotencyKey has no default here or on tip, unlike the optional one on createReply.
     */
    suspend fun report(
        targetType: String,
        targetId: String,
        reasonCode: String,
        detail: String? = null,
        idempotencyKey: String,
    ): ApiResult<String> = ApiResult.Failure(
        ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持举报"),
    )

    suspend fun tip(
        postId: String,
        amount: Int,
        idempotencyKey: String,
        reason: String? = null,
        replyId: String? = null,
    ): ApiResult<TipResultDto> = ApiResult.Failure(
        ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持打赏"),
    )

    suspend fun tipPreview(postId: String, amount: Int, replyId: String? = null): ApiResult<TipPreviewDto> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持打赏"))

    /**
     * Paging is cursor based: a null cursor requests the first page, and pageSize defaults to 20.
     */
    suspend fun tipRecords(
        postId: String,
        replyId: String? = null,
        cursor: String? = null,
        pageSize: Int = 20,
    ): ApiResult<TipPageResult> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持打赏明细"))
}
