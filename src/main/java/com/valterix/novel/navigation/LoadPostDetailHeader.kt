/*
 * Fetches a post's summary and copies its fields into a header, or returns null unless the request
 * succeeds.
 */
package com.valterix.novel.navigation

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.CommunityRepository
import com.valterix.novel.core.data.remote.toCommunitySection
import com.valterix.novel.feature.detail.PostDetailHeader

/**
 * 仅拉帖子头信息(类型 / 作者 / 是否精华等)。失败返回 null。
 */
internal suspend fun loadPostDetailHeader(
    postId: String,
    communityRepository: CommunityRepository,
): PostDetailHeader? {
    // Uses getPost rather than getPostDetail, so it takes no reply page size.
    val result = communityRepository.getPost(postId) as? ApiResult.Success ?: return null
    val summary = result.data
    // communityId is used twice: converted to a section for typeTag and kept raw in communityId.
    return PostDetailHeader(
        title = summary.title,
        authorName = summary.authorName,
        authorLevel = summary.authorLevel,
        isPinned = summary.isPinned,
        pinScope = summary.pinScope,
        isEssence = summary.isEssence,
        typeTag = summary.communityId.toCommunitySection(),
        publishedAt = summary.publishedAt,
        communityId = summary.communityId,
    )
}
