/*
 * Runs the real AppContainer against a StubBackend server with useFakeApi = false, so calls go
 * over HTTP through the same network stack and session store the app uses. JUnit creates a new
 * instance for each test, so every test gets its own server and container. The session DataStore
 * is shared, though, and is cleared before each test. The helpers data() and code() cast a result
 * to Success or Failure, so an unexpected outcome fails with a ClassCastException.
 */
package com.valterix.novel.core.di

import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.valterix.novel.core.data.ApiErrorCode
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.BatchAction
import com.valterix.novel.core.data.model.BatchModerationResult
import com.valterix.novel.core.data.model.LibraryQuery
import com.valterix.novel.core.data.model.LibrarySort
import com.valterix.novel.core.data.model.SortDirection
import com.valterix.novel.feature.community.submitBatchPosts
import com.valterix.novel.stub.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's container and repositories against the backend's stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackendCallsTest {
    /**
     * Started per test instance and stopped in stop.
     */
    private val backend = StubBackend.start()
    private val container = AppContainer(ApplicationProvider.getApplicationContext(), backend.baseUrl, useFakeApi = false)
    private val sources = container.dataSources

    /** The session DataStore outlives one test: start each signed out. */
    @Before
    fun signedOut() = runBlocking { container.sessionStore.clear() }

    @After
    fun stop() = backend.stop()

    private fun <T> ApiResult<T>.data(): T = (this as ApiResult.Success).data
    private fun ApiResult<*>.code(): ApiErrorCode = (this as ApiResult.Failure).error.code

    @Test
    fun errorAnswersArriveAsTheirCodes() = runBlocking {
        // With no token stored, a call that needs a signed-in user fails with AUTH_REQUIRED.
        assertEquals(ApiErrorCode.AUTH_REQUIRED, sources.accountRepository.getMe().code())
        container.authRepository.loginByPassword("zhou@example.com", "reader123").data()
        // Two tickets in hand: the wire's INSUFFICIENT_BALANCE reaches the app as VALIDATION_FAILED.
        assertEquals(ApiErrorCode.VALIDATION_FAILED, sources.bookRepository.vote("b1", 3, "vote-1").code())
        // This signed-in account may not pin posts, so the server answers FORBIDDEN.
        assertEquals(ApiErrorCode.FORBIDDEN, sources.moderationRepository.pinPost("p2", true, "置顶", null).code())
        // An unknown book id comes back as TARGET_UNAVAILABLE.
        assertEquals(ApiErrorCode.TARGET_UNAVAILABLE, sources.bookRepository.getBook("no-such-book").code())
    }

    @Test
    fun signInStoresTheTokenThatLaterCallsSend() = runBlocking {
        val auth = container.authRepository
        // A wrong password fails with VALIDATION_FAILED and stores no token.
        assertEquals(ApiErrorCode.VALIDATION_FAILED, auth.loginByPassword("lin@example.com", "wrong").code())
        assertNull(container.sessionStore.token())

        val session = auth.loginByPassword("lin@example.com", "reader123").data()
        // A successful sign-in writes its token to the store, so the following getMe is sent with
        // it and succeeds.
        assertEquals(session.token, container.sessionStore.token())
        assertEquals("u1", sources.accountRepository.getMe().data().publicId)

        auth.logout()
        // logout clears the stored token, and the next getMe fails the same way as before sign-in.
        assertNull(container.sessionStore.token())
        assertEquals(ApiErrorCode.AUTH_REQUIRED, sources.accountRepository.getMe().code())
    }

    @Test
    fun aBatchOfFewerThanThreePostsNeedsNoCode() = runBlocking {
        // Signs in as the moderator account, which batch moderation needs.
        container.authRepository.loginByPassword("mod@example.com", "admin123").data()
        val result = mutableStateOf<BatchModerationResult?>(null)
        val error = mutableStateOf<String?>(null)
        // result and error are MutableState holders that submitBatchPosts writes into. With two
        // selected posts and no code supplied, the call must leave error null and report both
        // posts as succeeded.
        submitBatchPosts(
            sources.moderationRepository, BatchAction.ESSENCE, "优质讨论", "", null, mutableStateOf(listOf("p2", "p5")),
            mutableStateOf(true), mutableStateOf(BatchAction.ESSENCE), result, error,
        )
        assertNull(error.value)
        assertEquals(listOf("p2", "p5"), result.value?.succeeded)
    }

    @Test
    fun libraryCursorIsFollowedToTheEnd() = runBlocking {
        val query = LibraryQuery(
            genres = setOf("BIAN_BAI", "BIAN_JIA"),
            sort = LibrarySort.WORD_COUNT,
            direction = SortDirection.ASC,
        )
        val seen = mutableListOf<String>()
        var cursor: String? = null
        // Bounded, so a cursor that is not passed on fails instead of looping.
        for (i in 1..10) {
            // A page size of 1 gives one book per page, so reaching all four books depends on the
            // cursor advancing each time.
            val page = sources.bookRepository.queryLibrary(query.copy(cursor = cursor), pageSize = 1).data()
            seen += page.items.map { it.book.bookId }
            // Stops once the server returns no next cursor.
            cursor = page.nextCursor ?: break
        }
        // The seed's BIAN_BAI and BIAN_JIA books, shortest first, each once.
        assertEquals(listOf("b4", "b3", "b1", "b2"), seen)
    }
}
