/*
 * Declares the moderation data contract, where every call suspends and reports its outcome as an
 * ApiResult rather than throwing. Only myModeration has no body and must be implemented; each
 * other operation has a default body that returns ApiResult.Failure with TARGET_UNAVAILABLE and a
 * fixed message. A data source therefore overrides just the actions it supports, and callers get
 * the failure for the rest.
 */
package com.valterix.novel.core.data

import com.valterix.novel.core.data.model.BatchAction
import com.valterix.novel.core.data.model.BatchModerationResult
import com.valterix.novel.core.data.model.MyModeration

interface ModerationRepository {
    suspend fun myModeration(communityId: String): ApiResult<MyModeration>
    /**
     * The default body ignores its arguments, so it fails even when both avatarUrl and description
     * are left null.
     */
    suspend fun updateCommunityProfile(
        communityId: String,
        avatarUrl: String? = null,
        description: String? = null,
    ): ApiResult<Unit> = ApiResult.Failure(
        ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持编辑本版资料")
    )
    suspend fun sendModerationCode(email: String): ApiResult<String?> = ApiResult.Failure(
        ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持发送验证码")
    )
    /**
     * Needs an emailCode besides the reason; the default fails before reading any argument, so
     * even an empty postIds list yields Failure.
     */
    suspend fun batchPosts(
        postIds: List<String>,
        action: BatchAction,
        reason: String,
        emailCode: String,
        targetCommunityId: String? = null,
    ): ApiResult<BatchModerationResult> = ApiResult.Failure(
        ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持批量操作")
    )
    suspend fun deletePost(postId: String, reason: String): ApiResult<Unit> = ApiResult.Failure(
        ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持该操作")
    )
    suspend fun pinPost(
        postId: String,
        pinned: Boolean,
        reason: String,
        scope: String? = null,
    ): ApiResult<Unit> = ApiResult.Failure(
        ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持该操作")
    )
    suspend fun essencePost(postId: String, essence: Boolean, reason: String): ApiResult<Unit> = ApiResult.Failure(
        ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持该操作")
    )
    suspend fun movePost(postId: String, targetCommunityId: String, reason: String): ApiResult<Unit> = ApiResult.Failure(
        ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持该操作")
    )
    suspend fun deleteReply(replyId: String, reason: String): ApiResult<Unit> = ApiResult.Failure(
        ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持该操作")
    )
    suspend fun banBook(communityId: String, bookId: String, reason: String): ApiResult<Unit> = ApiResult.Failure(
        ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持该操作")
    )
}
