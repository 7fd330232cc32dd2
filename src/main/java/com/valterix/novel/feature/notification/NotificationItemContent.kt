/*
 * Renders one notification row in a lazy list, followed by a divider. A tap runs a
 * NotificationRowClick, which marks the row read, triggers a reload, and then either navigates or
 * opens the disposition dialog. The row is taken from the list by index, and it counts as read
 * when its readAt is set.
 */
package com.valterix.novel.feature.notification

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.valterix.novel.core.data.NotificationRepository
import com.valterix.novel.core.data.model.AppNotification
import com.valterix.novel.core.ui.theme.NovelTheme
import kotlinx.coroutines.CoroutineScope

/**
 * Index must lie within items, because an out-of-range index makes the list lookup throw.
 */
@Composable
fun LazyItemScope.NotificationItemContent(
    items: List<AppNotification>,
    index: Int,
    scope: CoroutineScope,
    notificationRepository: NotificationRepository,
    onUnreadChanged: () -> Unit,
    reloadKey: MutableIntState,
    onOpenBookComments: (bookId: String, commentId: String) -> Unit,
    onOpenPost: (postId: String, focusReplyId: String?, focusFloorNo: Int) -> Unit,
    dispositionDialog: MutableState<AppNotification?>,
    dispositionJump: MutableState<(() -> Unit)?>,
) {
    val row = items[index]
    val read = row.readAt != null
    // The click handler is rebuilt only when one of these keys changes. ReloadKey and the two
    // dialog states are not keys, so a kept handler goes on using the state objects it captured
    // first.
    val onRowClick = remember(
        scope,
        notificationRepository,
        row,
        onUnreadChanged,
        onOpenBookComments,
        onOpenPost,
    ) {
        NotificationRowClick(
            scope = scope,
            row = row,
            notificationRepository = notificationRepository,
            onUnreadChanged = onUnreadChanged,
            reloadKey = reloadKey,
            onOpenBookComments = onOpenBookComments,
            onOpenPost = onOpenPost,
            dispositionDialog = dispositionDialog,
            dispositionJump = dispositionJump,
        )
    }
    MessageRowItem(
        item = row,
        read = read,
        onClick = onRowClick,
    )
    HorizontalDivider(
        color = NovelTheme.extended.divider,
    )
}
