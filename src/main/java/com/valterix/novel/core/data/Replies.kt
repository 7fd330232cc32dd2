/*
 * Models the replies nested inside a floor: each SubReplyItem carries its author details, text,
 * like state, mentions and a deleted flag.
 */
package com.valterix.novel.core.data

import com.valterix.novel.core.data.model.AuthorBadge
import com.valterix.novel.core.data.model.MentionRef

/** A reply inside a floor (楼中楼). */
data class SubReplyItem(
    val replyId: String,
    val nick: String,
    /** Blank when the author is unknown. */
    val authorPublicId: String,
    val authorAvatarUrl: String?,
    val text: String,
    val likeCount: Int,
    val likedByMe: Boolean,
    val publishedAt: String?,
    val replyToNick: String?,
    val authorLevel: Int?,
    val authorRoles: List<String>,
    val authorBadges: List<AuthorBadge>,
    val mentions: List<MentionRef>,
    val deleted: Boolean,
)

/**
 * One page of floor replies, together with the cursor that continues the listing.
 */
data class SubReplyPageResult(
    val items: List<SubReplyItem>,
    val nextCursor: String?,
)
