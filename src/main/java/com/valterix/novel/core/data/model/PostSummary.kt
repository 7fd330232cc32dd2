package com.valterix.novel.core.data.model

/** A post as listed in a community, a ranking or a user's history. */
data class PostSummary(
    val postId: String,
    val communityId: String,
    val title: String,
    val authorName: String,
    val authorPublicId: String?,
    val authorAvatarUrl: String?,
    val authorLevel: Int,
    val replyCount: Int,
    val likeCount: Int,
    val tipCount: Int,
    val tipAmount: Int,
    val lastReplyAt: String?,
    val publishedAt: String?,
    val isEssence: Boolean,
    val isPinned: Boolean,
    /** "GLOBAL" for a site-wide pin; otherwise the pin holds in its community only. */
    val pinScope: String?,
    val contentPreview: String?,
    val images: List<String>,
)
