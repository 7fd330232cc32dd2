package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.CommunityHome
import com.valterix.novel.core.data.CommunityRepository
import com.valterix.novel.core.data.FloorPageResult
import com.valterix.novel.core.data.LikeResult
import com.valterix.novel.core.data.SubReplyPageResult
import com.valterix.novel.core.data.VersionedPage
import com.valterix.novel.core.data.map
import com.valterix.novel.core.data.model.Community
import com.valterix.novel.core.data.model.PostSummary
import com.valterix.novel.core.network.ApiCall
import com.valterix.novel.core.network.NovelApi
import com.valterix.novel.core.network.PostDetailViewDto

/** [CommunityRepository] over the backend: communities, their post lists, post details and likes. */
class RemoteCommunityRepository(private val api: NovelApi) : CommunityRepository {

    /**
     * No cursor is sent, so the result is whatever one call returns, with each item mapped to a
     * Community.
     */
    override suspend fun listCommunities(): ApiResult<List<Community>> =
        ApiCall.execute { api.communities() }.map { page -> page.items.map { it.toDomain() } }

    /**
     * The home keeps the server's context version next to the pinned posts, which are mapped one
     * by one in server order.
     */
    override suspend fun getCommunityHome(communityId: String): ApiResult<CommunityHome> =
        ApiCall.execute { api.communityHome(communityId) }.map { home ->
            CommunityHome(contextVersion = home.contextVersion, pinnedPosts = home.pinnedPosts.map { it.toDomain() })
        }

    /** The page keeps the context version the server answered with, which may be newer than the one sent. */
    override suspend fun getPosts(
        communityId: String,
        contextVersion: Long,
        cursor: String?,
        pageSize: Int,
        filter: String?,
        keyword: String?,
    ): ApiResult<VersionedPage<PostSummary>> =
        ApiCall.execute { api.communityPosts(communityId, contextVersion, cursor, pageSize, filter, keyword) }
            .map { page -> VersionedPage(page.items.map { it.toDomain() }, page.nextCursor, page.contextVersion) }

    /**
     * A single post as a summary, mapped like the entries of a post list.
     */
    override suspend fun getPost(postId: String): ApiResult<PostSummary> =
        ApiCall.execute { api.post(postId) }.map { it.toDomain() }

    /**
     * Returned as the wire DTO, unmapped. replyPageSize is passed through as given.
     */
    override suspend fun getPostDetail(postId: String, replyPageSize: Int): ApiResult<PostDetailViewDto> =
        ApiCall.execute { api.postDetail(postId, replyPageSize) }

    /**
     * Each reply becomes a SubReplyItem. An author with no usable nickname gets the placeholder
     * name there.
     */
    override suspend fun getSubReplies(parentReplyId: String, cursor: String?, pageSize: Int): ApiResult<SubReplyPageResult> =
        ApiCall.execute { api.subReplies(parentReplyId, cursor, pageSize) }
            .map { page -> SubReplyPageResult(page.items.map { it.toSubReplyItem() }, page.nextCursor) }

    /**
     * afterFloorNo is sent as given. The floors pass through unchanged, along with hasMore,
     * newestFloorNo and remainingCount.
     */
    override suspend fun getPostFloors(postId: String, afterFloorNo: Int, pageSize: Int): ApiResult<FloorPageResult> =
        ApiCall.execute { api.postFloors(postId, afterFloorNo, pageSize) }
            .map { FloorPageResult(it.floors, it.hasMore, it.newestFloorNo, it.remainingCount) }

    /**
     * The result holds the liked flag and count that the server returned, not a value toggled
     * locally.
     */
    override suspend fun like(postId: String, targetType: String, targetId: String): ApiResult<LikeResult> =
        ApiCall.execute { api.like(postId, targetType, targetId) }.map { LikeResult(it.liked, it.likeCount) }

    /**
     * Same shape as like: the server's liked flag tells the caller the state after the call.
     */
    override suspend fun unlike(postId: String, targetType: String, targetId: String): ApiResult<LikeResult> =
        ApiCall.execute { api.unlike(postId, targetType, targetId) }.map { LikeResult(it.liked, it.likeCount) }
}
