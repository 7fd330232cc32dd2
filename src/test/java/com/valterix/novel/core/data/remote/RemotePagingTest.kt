package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.ApiErrorCode
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.network.NotificationDto
import com.valterix.novel.core.network.NovelApi
import com.valterix.novel.core.network.PageDto
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response

/** Cursor pages as the repositories hand them on: items mapped, cursor passed through, failures kept. */
class RemotePagingTest {
    /** A NovelApi whose suspend methods answer at once with [answer]'s value for the call's arguments. */
    private fun api(answer: (method: String, args: List<Any?>) -> Response<*>): NovelApi =
        Proxy.newProxyInstance(NovelApi::class.java.classLoader, arrayOf(NovelApi::class.java)) { _, m, args ->
            answer(m.name, args.dropLast(1)) // the last argument is the continuation
        } as NovelApi

    @Test
    fun notificationPagesFollowTheServersCursor() = runBlocking {
        val calls = mutableListOf<List<Any?>>()
        val repo = RemoteNotificationRepository(api { name, args ->
            assertEquals("notifications", name)
            calls += args
            if (args[0] == null) {
                Response.success(PageDto(listOf(NotificationDto("n1"), NotificationDto("n2", readAt = "t")), "c2"))
            } else {
                Response.success(PageDto(listOf(NotificationDto("n3")), null))
            }
        })

        val first = repo.getNotifications(cursor = null, pageSize = 2) as ApiResult.Success
        assertEquals(listOf("n1", "n2"), first.data.items.map { it.notificationId })
        assertEquals("c2", first.data.nextCursor)
        val second = repo.getNotifications(cursor = "c2", pageSize = 2) as ApiResult.Success
        assertEquals(listOf("n3"), second.data.items.map { it.notificationId })
        assertEquals(null, second.data.nextCursor)
        assertEquals(listOf(listOf(null, 2), listOf("c2", 2)), calls)

        val failing = RemoteShelfRepository(api { _, _ ->
            Response.error<Any>(410, """{"error":{"code":"TARGET_UNAVAILABLE","message":"gone"}}""".toResponseBody())
        })
        val failure = failing.getShelf(cursor = "c9", pageSize = 20) as ApiResult.Failure
        assertEquals(ApiErrorCode.TARGET_UNAVAILABLE, failure.error.code)
        assertEquals("gone", failure.error.message)
    }
}
