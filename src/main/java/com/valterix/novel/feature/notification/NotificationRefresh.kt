package com.valterix.novel.feature.notification

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.NotificationRepository
import com.valterix.novel.core.data.model.AppNotification

// Reloads up to 50 notifications and reports the outcome through the hint.
internal suspend fun refreshNotifications(
    repository: NotificationRepository,
    result: MutableState<ApiResult<List<AppNotification>>?>,
    hint: MutableState<String?>,
    refreshing: MutableState<Boolean>,
) {
    // Asks for the first page (a null cursor) of at most 50 notifications.
    when (val response = repository.getNotifications(null, 50)) {
        is ApiResult.Success -> {
            // Keeps only the items list from the response and wraps it in a new Success.
            result.value = ApiResult.Success(response.data.items)
            hint.value = "已刷新"
        }
        is ApiResult.Failure -> hint.value = "刷新失败：${response.error.message}"
    }
    // Sits after the when, so the flag clears on both success and failure.
    refreshing.value = false
}
