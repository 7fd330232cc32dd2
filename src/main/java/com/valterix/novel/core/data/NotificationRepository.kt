/*
 * Declares notification paging and read-state calls, each a suspend function returning ApiResult
 * that every implementer must supply.
 */
package com.valterix.novel.core.data

import com.valterix.novel.core.data.model.AppNotification
import com.valterix.novel.core.data.model.Page

interface NotificationRepository {
    /**
     * Takes a nullable cursor, and pageSize is 20 when omitted.
     */
    suspend fun getNotifications(cursor: String?, pageSize: Int = 20): ApiResult<Page<AppNotification>>
    suspend fun unreadCount(): ApiResult<Int>
    suspend fun markRead(notificationId: String): ApiResult<Unit>
    suspend fun markAllRead(): ApiResult<Unit>
}
