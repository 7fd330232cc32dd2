package com.valterix.novel.core.data

import com.valterix.novel.core.data.model.PostSummary

/** A community's home; [contextVersion] is sent with each post page requested under it. */
data class CommunityHome(
    val contextVersion: Long,
    /** Shown above the latest posts, which leave them out. */
    val pinnedPosts: List<PostSummary> = emptyList(),
)

/** A page of posts together with the context version the server listed them under. */
data class VersionedPage<T>(
    val items: List<T>,
    val nextCursor: String?,
    val contextVersion: Long,
)

/** The like state of a post or floor after a like or unlike. */
data class LikeResult(
    val liked: Boolean,
    val likeCount: Int,
)
