package com.valterix.novel.core.data.model

/** One reply in a user's reply history. */
data class UserReplyItem(
    val postId: String,
    val replyId: String,
    val floorNo: Int?,
    val postTitle: String?,
    /** Null when the reply can no longer be seen. */
    val contentPreview: String?,
    val publishedAt: String?,
)
