package com.valterix.novel.core.data

import com.valterix.novel.core.data.model.AuthorBadge

/** A short comment on a book (or on a booklist), with its replies. */
data class BookComment(
    val commentId: String,
    val authorNickname: String?,
    val authorPublicId: String?,
    val authorAvatarUrl: String?,
    /** Text badges, shown when [authorBadgeItems] is empty. */
    val authorBadges: List<String>,
    val authorBadgeItems: List<AuthorBadge>,
    /** Where the comment was written: "BOOKLIST", "FLOOR_BOOK", or null for the book page. */
    val sourceType: String?,
    val sourceBooklistTitle: String?,
    val fromFloorBook: Boolean,
    val createdAt: String?,
    val content: String,
    val images: List<String>,
    val likedByMe: Boolean,
    val likeCount: Int,
    val tipAmount: Int,
    val tipCount: Int,
    val replies: List<BookComment>,
    /** For a reply to a reply: the nickname it answers. */
    val replyToNickname: String?,
)
