/*
 * Declares the suspend data-source contract for communities and their posts, with each call
 * returning an ApiResult. Listing communities, community home, versioned post pages and single
 * posts must be implemented, while post detail, sub-replies, floor paging, like and unlike have
 * defaults that return a TARGET_UNAVAILABLE Failure, so a data source can leave them out.
 */
package com.valterix.novel.core.data

import com.valterix.novel.core.data.model.Community
import com.valterix.novel.core.data.model.PostSummary
import com.valterix.novel.core.network.PostDetailViewDto

interface CommunityRepository {
    suspend fun listCommunities(): ApiResult<List<Community>>
    suspend fun getCommunityHome(communityId: String): ApiResult<CommunityHome>
    suspend fun getPosts(
        communityId: String,
        contextVersion: Long,
        cursor: String?,
        pageSize: Int = 20,
        filter: String? = null,
        keyword: String? = null,
    ): ApiResult<VersionedPage<PostSummary>>
    suspend fun getPost(postId: String): ApiResult<PostSummary>

    // 帖子详情与楼中楼。默认未实现时返回显式错误态。
    suspend fun getPostDetail(postId: String, replyPageSize: Int = 50): ApiResult<PostDetailViewDto> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持帖子详情"))

    suspend fun getSubReplies(parentReplyId: String, cursor: String?, pageSize: Int = 10): ApiResult<SubReplyPageResult> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持读取楼中楼"))

    // 楼层分页回复
    suspend fun getPostFloors(postId: String, afterFloorNo: Int, pageSize: Int = 20): ApiResult<FloorPageResult> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持加载更多楼层"))

    /**
     * Like and unlike name what they act on with targetType, for which the companion constants
     * supply POST and FLOOR, and by default both fail with the same message.
     */
    suspend fun like(postId: String, targetType: String, targetId: String): ApiResult<LikeResult> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持点赞"))

    suspend fun unlike(postId: String, targetType: String, targetId: String): ApiResult<LikeResult> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持点赞"))

    companion object {
        const val LIKE_TARGET_POST = "POST"
        const val LIKE_TARGET_FLOOR = "FLOOR"
    }
}
