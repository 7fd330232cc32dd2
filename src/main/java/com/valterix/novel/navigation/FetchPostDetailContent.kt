package com.valterix.novel.navigation

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.CommunityRepository
import com.valterix.novel.core.network.PostDetailViewDto
import com.valterix.novel.feature.detail.PostDetailContent

/**
 * 拉取帖子详情的 raw 载荷（[PostDetailViewDto]）, 并合成为 [PostDetailContent]。
 * 失败时原样返回 [ApiResult.Failure]。
 */
internal suspend fun fetchPostDetailContent(
    postId: String,
    communityRepository: CommunityRepository,
    jumpReplyPageSize: Int,
): ApiResult<PostDetailContent> = when (val result = communityRepository.getPostDetail(postId, jumpReplyPageSize)) {
    is ApiResult.Success -> ApiResult.Success(result.data.toDetailContent(communityRepository))
    is ApiResult.Failure -> result
}
