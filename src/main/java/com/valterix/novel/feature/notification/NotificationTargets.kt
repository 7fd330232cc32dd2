package com.valterix.novel.feature.notification

import com.valterix.novel.core.data.model.AppNotification

/** A book comment a notification points to. */
internal data class CommentTarget(val bookId: String, val commentId: String)

/** A post a notification points to; [focusReplyId] and [focusFloorNo] pick the floor to show. */
internal data class PostTarget(val postId: String, val focusReplyId: String?, val focusFloorNo: Int)

internal fun notificationCommentTarget(row: AppNotification): CommentTarget? {
    val bookId = row.bookId ?: return null
    val commentId = row.commentId ?: return null
    return CommentTarget(bookId, commentId)
}

/** A post without a floor focuses floor 0, the post itself. */
internal fun notificationPostTarget(row: AppNotification): PostTarget? {
    val postId = row.postId ?: return null
    return PostTarget(postId, row.replyId, row.floorNo ?: 0)
}

/** The outcome of a report the user filed; it opens a dialog before jumping to the content. */
internal fun AppNotification.isReportDisposition(): Boolean = type == "REPORT_RESULT"
