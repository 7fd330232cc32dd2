package com.valterix.novel.core.data.model

data class AppNotification(
    val notificationId: String,
    /** Null while the notification is unread. */
    val readAt: String?,
    /** REPLY, LIKE, TIP, SYSTEM, or REPORT_RESULT for the outcome of the user's report. */
    val type: String = "",
    val title: String? = null,
    val content: String? = null,
    val createdAt: String? = null,
    val actorNickname: String? = null,
    val actorAvatarUrl: String? = null,
    /** What the notification points to: a post (and floor), or a book comment. */
    val postId: String? = null,
    val replyId: String? = null,
    val floorNo: Int? = null,
    val bookId: String? = null,
    val commentId: String? = null,
)
