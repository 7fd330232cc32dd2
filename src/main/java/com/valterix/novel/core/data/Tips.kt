package com.valterix.novel.core.data

/** One tip received by a post, floor or comment. */
data class TipRecord(
    val tipId: String,
    val senderPublicId: String?,
    /** Null for an anonymous sender. */
    val senderName: String?,
    val amount: Int,
    val reason: String?,
    val replyId: String?,
    val createdAt: String?,
)

/** A page of tip records, with the total the target received overall. */
data class TipPageResult(
    val totalReceived: Int,
    val items: List<TipRecord>,
    val nextCursor: String?,
)
