/*
 * Implements the notification repository on top of NovelApi, wrapping each call in ApiCall so that
 * every method returns an ApiResult. The list call maps wire items to domain notifications and
 * passes the backend's cursor through unchanged. The unread count unwraps a single field. Both
 * mark-read calls drop the response body and report Unit.
 */
package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.NotificationRepository
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.data.map
import com.valterix.novel.core.data.propagate
import com.valterix.novel.core.data.model.AppNotification
import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.network.ApiCall
import com.valterix.novel.core.network.MarkReadRequest
import com.valterix.novel.core.network.NovelApi

/**
 * 通知中心远程实现（`NovelApi` 真链路）。
 *
 * - 列表分页透传后端 `next_cursor` → 领域 `Page.nextCursor`。
 * - `unread_count` 拆包取 `unreadCount`。
 */
class RemoteNotificationRepository(
    private val api: NovelApi,
) : NotificationRepository {

    override suspend fun getNotifications(
        cursor: String?,
        pageSize: Int,
    ): ApiResult<Page<AppNotification>> {
        val result = ApiCall.execute {
            api.notifications(cursor = cursor, limit = pageSize)
        }
        // When getOrNull yields null, propagate re-types the failed result for the page return
        // type and returns early, so only success reaches the mapping below.
        val page = result.getOrNull() ?: return result.propagate()
        return ApiResult.Success(
            Page(
                items = page.items.map { it.toDomain() },
                nextCursor = page.nextCursor,
            ),
        )
    }

    override suspend fun unreadCount(): ApiResult<Int> =
        ApiCall.execute { api.unreadCount() }.map { it.unreadCount }

    /**
     * A single id is sent as a one-element list in the request.
     */
    override suspend fun markRead(notificationId: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.markRead(MarkReadRequest(listOf(notificationId))) }

    override suspend fun markAllRead(): ApiResult<Unit> =
        ApiCall.executeUnit { api.markAllRead() }
}
