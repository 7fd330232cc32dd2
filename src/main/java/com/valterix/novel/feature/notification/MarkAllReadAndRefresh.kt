/*
 * Asks the repository to mark every notification read and reports the outcome through the hint
 * state. On success it also calls the unread listener and increments the reload key so observers
 * reload.
 */
package com.valterix.novel.feature.notification

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.NotificationRepository

internal suspend fun markAllReadAndRefresh(
    notificationRepository: NotificationRepository,
    onUnreadChanged: () -> Unit,
    hint: MutableState<String?>,
    reloadKey: MutableIntState,
    markingAll: MutableState<Boolean>,
) {
    when (val result = notificationRepository.markAllRead()) {
        is ApiResult.Success -> {
            hint.value = "已全部标记为已读"
            onUnreadChanged()
            reloadKey.intValue++
        }
        is ApiResult.Failure -> {
            hint.value = "操作失败：${result.error.message}"
        }
    }
    // Reset after either result branch so the in-progress flag does not stay set once the call
    // returns.
    markingAll.value = false
}
