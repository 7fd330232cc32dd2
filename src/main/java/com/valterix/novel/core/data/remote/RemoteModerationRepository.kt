/*
 * Implements the moderation repository by forwarding each operation to NovelApi through ApiCall,
 * which wraps the response in an ApiResult. Calls whose response body matters go through
 * ApiCall.execute, and the success payload is mapped to a domain value while a Failure is returned
 * unchanged. Calls with no useful body go through ApiCall.executeUnit. The class holds no state
 * beyond the api reference, so its calls need no particular order.
 */
package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.ModerationRepository
import com.valterix.novel.core.data.model.BatchAction
import com.valterix.novel.core.data.model.BatchModerationResult
import com.valterix.novel.core.data.model.MyModeration
import com.valterix.novel.core.network.ApiCall
import com.valterix.novel.core.network.BatchModerationRequest
import com.valterix.novel.core.network.BookBanRequest
import com.valterix.novel.core.network.CommunityProfileRequest
import com.valterix.novel.core.network.EssenceRequest
import com.valterix.novel.core.network.ModerationCodeRequest
import com.valterix.novel.core.network.MoveRequest
import com.valterix.novel.core.network.NovelApi
import com.valterix.novel.core.network.PinRequest
import com.valterix.novel.core.network.ReasonOnlyRequest
import com.valterix.novel.core.network.ReplyVisibilityRequest

/**
 * Each method builds one request object from its arguments and makes exactly one call on api.
 */
class RemoteModerationRepository(
    private val api: NovelApi,
) : ModerationRepository {

    // ----- 身份 -----

    override suspend fun myModeration(communityId: String): ApiResult<MyModeration> =
        when (val result = ApiCall.execute { api.myModeration(communityId) }) {
            is ApiResult.Success -> ApiResult.Success(result.data.toDomain())
            is ApiResult.Failure -> result
        }

    /**
     * Either field may be null; both are passed into CommunityProfileRequest as they are.
     */
    override suspend fun updateCommunityProfile(
        communityId: String,
        avatarUrl: String?,
        description: String?,
    ): ApiResult<Unit> =
        ApiCall.executeUnit {
            api.updateCommunityProfile(
                communityId,
                CommunityProfileRequest(avatarUrl, description),
            )
        }

    /**
     * Only devCode is kept from the response, and it is nullable, so a Success can carry no code.
     */
    override suspend fun sendModerationCode(email: String): ApiResult<String?> =
        when (val result = ApiCall.execute { api.sendModerationCode(ModerationCodeRequest(email)) }) {
            is ApiResult.Success -> ApiResult.Success(result.data.devCode)
            is ApiResult.Failure -> result
        }

    // ----- 批量操作 -----

    override suspend fun batchPosts(
        postIds: List<String>,
        action: BatchAction,
        reason: String,
        emailCode: String,
        targetCommunityId: String?,
    ): ApiResult<BatchModerationResult> =
        when (val result = ApiCall.execute {
            // The action is sent as its wire string, and a null targetCommunityId is forwarded as
            // null.
            api.batchModeratePosts(
                BatchModerationRequest(postIds, action.wire, reason, emailCode, targetCommunityId),
            )
        }) {
            is ApiResult.Success -> ApiResult.Success(result.data.toDomain())
            is ApiResult.Failure -> result
        }

    // ----- 单条操作 -----

    override suspend fun deletePost(postId: String, reason: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.adminDeletePost(postId, ReasonOnlyRequest(reason)) }

    /**
     * PinRequest takes scope before reason, which is the reverse of this method's parameter order.
     */
    override suspend fun pinPost(postId: String, pinned: Boolean, reason: String, scope: String?): ApiResult<Unit> =
        ApiCall.executeUnit { api.adminPinPost(postId, PinRequest(pinned, scope, reason)) }

    override suspend fun essencePost(postId: String, essence: Boolean, reason: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.adminEssencePost(postId, EssenceRequest(essence, reason)) }

    override suspend fun movePost(postId: String, targetCommunityId: String, reason: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.adminMovePost(postId, MoveRequest(targetCommunityId, reason)) }

    override suspend fun deleteReply(replyId: String, reason: String): ApiResult<Unit> =
        ApiCall.executeUnit {
            // Deleting a reply is sent as a visibility change to the fixed value "DELETED" rather
            // than as a separate delete endpoint.
            api.adminReplyVisibility(replyId, ReplyVisibilityRequest(visibility = "DELETED", reason = reason))
        }

    /**
     * The communityId goes to the call as its own argument, while bookId and reason go in the
     * request body.
     */
    override suspend fun banBook(communityId: String, bookId: String, reason: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.banBook(communityId, BookBanRequest(bookId, reason)) }
}
