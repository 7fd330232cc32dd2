/*
 * Handles a tap on a notification row. It starts marking the row read in the given scope, then
 * either navigates at once or, for report-disposition rows, stores the row and a deferred jump in
 * state for a dialog to use.
 */
package com.valterix.novel.feature.notification

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.NotificationRepository
import com.valterix.novel.core.data.model.AppNotification
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NotificationRowClick(
    private val scope: CoroutineScope,
    private val row: AppNotification,
    private val notificationRepository: NotificationRepository,
    private val onUnreadChanged: () -> Unit,
    private val reloadKey: MutableIntState,
    private val onOpenBookComments: (bookId: String, commentId: String) -> Unit,
    private val onOpenPost: (postId: String, focusReplyId: String?, focusFloorNo: Int) -> Unit,
    private val dispositionDialog: MutableState<AppNotification?>,
    private val dispositionJump: MutableState<(() -> Unit)?>,
) : () -> Unit {

    override fun invoke() {
        // Launched without waiting, so the code below runs before the read marking and reload
        // finish.
        scope.launch {
            markReadAndRefresh(notificationRepository, row, onUnreadChanged, reloadKey)
        }
        val jump = NotificationJump(
            row = row,
            onOpenBookComments = onOpenBookComments,
            onOpenPost = onOpenPost,
        )
        // Disposition rows defer the jump, and whatever reads dispositionJump decides when to
        // invoke it.
        if (row.isReportDisposition()) {
            dispositionDialog.value = row
            dispositionJump.value = jump
        } else {
            jump()
        }
    }
}
