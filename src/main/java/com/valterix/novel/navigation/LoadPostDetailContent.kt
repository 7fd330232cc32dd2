/*
 * Fetches a post's detail view from the repository and maps it to screen content, turning any
 * non-success result into null.
 */
package com.valterix.novel.navigation

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.CommunityRepository
import com.valterix.novel.core.network.PostDetailViewDto
import com.valterix.novel.feature.detail.PostDetailContent

/**
 * 加载帖子详情：把接口返回的 [PostDetailViewDto] 映射成 [PostDetailContent]。
 * 失败返回 null。
 */
internal suspend fun loadPostDetailContent(
    postId: String,
    communityRepository: CommunityRepository,
    jumpReplyPageSize: Int,
): PostDetailContent? {
    // Any result that is not Success returns null before mapping is attempted.
    val result = communityRepository.getPostDetail(postId, jumpReplyPageSize) as? ApiResult.Success ?: return null
    val view: PostDetailViewDto = result.data
    return view.toDetailContent(communityRepository)
}
