package com.valterix.novel.feature.notification

import com.valterix.novel.core.data.model.AppNotification

internal class NotificationJump(
    private val row: AppNotification,
    private val onOpenBookComments: (bookId: String, commentId: String) -> Unit,
    private val onOpenPost: (postId: String, focusReplyId: String?, focusFloorNo: Int) -> Unit,
) : () -> Unit {

    override fun invoke() {
        // A comment target takes precedence; the post target is checked only when there is no
        // comment target.
        notificationCommentTarget(row)?.let { t ->
            onOpenBookComments(t.bookId, t.commentId)
            return
        }
        // If the row has neither target, the click does nothing.
        notificationPostTarget(row)?.let { t ->
            onOpenPost(t.postId, t.focusReplyId, t.focusFloorNo)
        }
    }
}
