/*
 * Tests the remote repositories against a NovelApi built with java.lang.reflect.Proxy, so no HTTP
 * is involved. The proxy hands each call's method name and arguments to a lambda that returns a
 * Retrofit Response. It drops the trailing Continuation that a Kotlin suspend function takes as
 * its last JVM parameter; returning a value directly counts as finishing at once. Inside the
 * lambda, the tests record the arguments to check what a repository sent, and return canned pages,
 * errors or results to check what it passes on.
 */
package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.ApiErrorCode
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.BatchAction
import com.valterix.novel.core.data.model.BatchFailure
import com.valterix.novel.core.data.model.ClassificationSuggestion
import com.valterix.novel.core.data.model.SuggestionChoice
import com.valterix.novel.core.network.BatchFailureDto
import com.valterix.novel.core.network.BatchModerationRequest
import com.valterix.novel.core.network.BatchModerationResultDto
import com.valterix.novel.core.network.ClassificationSuggestionDto
import com.valterix.novel.core.network.NotificationDto
import com.valterix.novel.core.network.NovelApi
import com.valterix.novel.core.network.PageDto
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Response

/** What the repositories send and hand on: cursor pages, my-vote paging, batch actions by wire value. */
class RemoteRepositoryCallsTest {
    /** A NovelApi whose suspend methods answer at once with [answer]'s value for the call's arguments. */
    private fun api(answer: (method: String, args: List<Any?>) -> Response<*>): NovelApi =
        Proxy.newProxyInstance(NovelApi::class.java.classLoader, arrayOf(NovelApi::class.java)) { _, method, args ->
            answer(method.name, args.dropLast(1)) // the last argument is the continuation
        } as NovelApi

    @Test
    fun notificationPagesFollowTheServersCursor() = runBlocking {
        // Holds each request's arguments in call order.
        val calls = mutableListOf<List<Any?>>()
        val repo = RemoteNotificationRepository(api { name, args ->
            assertEquals("notifications", name)
            calls += args
            // A null cursor gets the first page, which points on to "c2"; any other cursor gets
            // the last page, whose next cursor is null.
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
        // The page size is passed through unchanged, and the second request carries the cursor the
        // first page returned.
        assertEquals(listOf(listOf(null, 2), listOf("c2", 2)), calls)

        // An error response whose body holds the error envelope becomes a Failure whose code and
        // message come from that body.
        val failing = RemoteShelfRepository(api { _, _ ->
            Response.error<Any>(410, """{"error":{"code":"TARGET_UNAVAILABLE","message":"gone"}}""".toResponseBody())
        })
        val failure = failing.getShelf(cursor = "c9", pageSize = 20) as ApiResult.Failure
        assertEquals(ApiErrorCode.TARGET_UNAVAILABLE, failure.error.code)
        assertEquals("gone", failure.error.message)
    }

    @Test
    fun mySuggestionsFollowCursorsToTheEndAndSkipUnknownChoices() = runBlocking {
        val cursors = mutableListOf<Any?>()
        val repo = RemoteClassificationRepository(api { _, args ->
            cursors += args[0]
            // mySuggestions takes no page size and sends MY_SUGGESTIONS_PAGE_SIZE on every
            // request.
            assertEquals(MY_SUGGESTIONS_PAGE_SIZE, args[1])
            // Any third request or unexpected cursor throws, so the repository must stop once
            // nextCursor is null.
            when (args[0]) {
                null -> Response.success(PageDto(listOf(ClassificationSuggestionDto("c1", choice = "BIAN_JIA")), "p2"))
                "p2" -> Response.success(
                    PageDto(listOf(ClassificationSuggestionDto("c2", choice = "NEW_GENRE"), ClassificationSuggestionDto("c3", choice = "OTHER")), null),
                )
                else -> error("unexpected cursor")
            }
        })
        val mine = repo.mySuggestions() as ApiResult.Success
        // The pages are merged. "BIAN_JIA" maps to JIA, "OTHER" is kept, and c2, whose choice
        // "NEW_GENRE" matches no entry, is dropped rather than failing the whole result.
        assertEquals(
            listOf(ClassificationSuggestion("c1", SuggestionChoice.JIA), ClassificationSuggestion("c3", SuggestionChoice.OTHER)),
            mine.data,
        )
        assertEquals(listOf(null, "p2"), cursors)
    }

    @Test
    fun batchModerationSendsTheActionsWireValueAndKeepsFailures() = runBlocking {
        var sent: BatchModerationRequest? = null
        // Stores the request object the repository built, so its fields can be compared exactly.
        val repo = RemoteModerationRepository(api { _, args ->
            sent = args[0] as BatchModerationRequest
            Response.success(BatchModerationResultDto(listOf("p1"), listOf(BatchFailureDto("p2", "已删除"))))
        })
        val result = repo.batchPosts(listOf("p1", "p2"), BatchAction.UNESSENCE, "重复", "123456") as ApiResult.Success
        // The action goes out as its wire string, and the other arguments fill the request in
        // order.
        assertEquals(BatchModerationRequest(listOf("p1", "p2"), "UNESSENCE", "重复", "123456", null), sent)
        assertEquals(listOf("p1"), result.data.succeeded)
        // Per-post failures are copied into domain BatchFailure values with their reasons kept.
        assertEquals(listOf(BatchFailure("p2", "已删除")), result.data.failed)
    }
}
