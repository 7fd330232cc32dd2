/*
 * Navigates from a notification to its target. It opens a book comment when a comment target can
 * be derived, otherwise a post when a post target exists, and otherwise does nothing.
 */
package com.valterix.novel.feature.notification

import com.valterix.novel.core.data.model.AppNotification

internal class NotificationJump(
    private val row: AppNotification,
    private val onOpenBookComments: (bookId: String, commentId: String) -> Unit,
    private val onOpenPost: (postId: String, focusReplyId: String?, focusFloorNo: Int) -> Unit,
) : () -> Unit {

    override fun invoke() {
        notificationCommentTarget(row)?.let { target ->
            onOpenBookComments(target.bookId, target.commentId)
            // Returning here stops a row that has a comment target from also opening a post.
            return
        }
        notificationPostTarget(row)?.let { target ->
            onOpenPost(target.postId, target.focusReplyId, target.focusFloorNo)
        }
    }
}
