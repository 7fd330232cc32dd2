/*
 * Marks one notification read by its id, then calls the unread listener and increments the reload
 * key so observers of that key reload.
 */
package com.valterix.novel.feature.notification

import androidx.compose.runtime.MutableIntState
import com.valterix.novel.core.data.NotificationRepository
import com.valterix.novel.core.data.model.AppNotification

internal suspend fun markReadAndRefresh(
    repository: NotificationRepository,
    row: AppNotification,
    onUnreadChanged: () -> Unit,
    reloadKey: MutableIntState,
) {
    repository.markRead(row.notificationId)
    onUnreadChanged()
    reloadKey.intValue++
}
