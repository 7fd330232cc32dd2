/*
 * Drives AppViewModel under Robolectric against a StubBackend server started fresh for each test,
 * through an AppContainer aimed at that server's base URL. Each test signs in through the
 * container's auth repository, builds a view model over the same session store and repositories,
 * and then checks both what the view model exposes and what the server and stores hold afterwards.
 * Work the view model launches resumes on the main looper, so awaitUntil idles that looper in a
 * loop until a condition holds. Setup clears the session store and teardown clears the theme and
 * section DataStores, since all of them persist between tests in one JVM.
 */
package com.valterix.novel

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.di.AppContainer
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.prefs.DataStoreSectionPreferenceStore
import com.valterix.novel.core.prefs.DataStoreThemePreferenceStore
import com.valterix.novel.core.prefs.sectionDataStore
import com.valterix.novel.core.prefs.themeDataStore
import com.valterix.novel.stub.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Assigned in start before every test, so each test talks to its own server and container.
     */
    private lateinit var backend: StubBackend
    private lateinit var container: AppContainer

    @Before
    fun start() {
        backend = StubBackend.start()
        // The false argument is the one BackendCallsTest names useFakeApi, so the repositories
        // send their calls to backend.baseUrl.
        container = AppContainer(context, backend.baseUrl, false)
        // The session DataStore outlives a test, so each test starts signed out; the first check
        // in storedTokenRestoresTheUserAndARejectedOneIsCleared relies on this to expect Guest.
        runBlocking { container.sessionStore.clear() }
    }

    @After
    fun stop() {
        backend.stop()
        // The stores' DataStores outlive the test in this JVM: leave no choice behind.
        runBlocking {
            context.themeDataStore.edit { it.clear() }
            context.sectionDataStore.edit { it.clear() }
        }
    }

    /**
     * Every call builds a new view model over the same persistent stores, so a second instance
     * sees whatever the first one saved.
     */
    private fun newViewModel() = AppViewModel(
        DataStoreSectionPreferenceStore(context),
        "guest",
        DataStoreThemePreferenceStore(context),
        container.dataSources.notificationRepository,
        container.sessionStore,
        container.dataSources.accountRepository,
        container.authRepository,
    )

    /** Runs the main looper (where the view model's work resumes) until [done] holds. */
    private fun awaitUntil(done: () -> Boolean) {
        // A ten-second limit: check throws IllegalStateException with "timed out", so a condition
        // that never holds fails the test instead of hanging it.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // idle runs whatever is queued on the main looper, and the short sleep keeps the loop
            // from spinning while the condition is still false.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun signIn(email: String) = runBlocking {
        // Asserts that sign-in succeeded, so a later failure cannot be blamed on a missing
        // session.
        assertTrue(container.authRepository.loginByPassword(email, "reader123").getOrNull() != null)
    }

    /**
     * Yields null for Guest or any other state that is not LoggedIn, so comparing it with an id
     * fails cleanly in those cases.
     */
    private val SessionState.publicId get() = (this as? SessionState.LoggedIn)?.me?.publicId

    @Test
    fun storedTokenRestoresTheUserAndARejectedOneIsCleared() = runBlocking {
        // No token is stored yet, so restoring ends in Guest.
        newViewModel().apply { restoreSession() }.let { assertEquals(SessionState.Guest, it.sessionState) }

        signIn("lin@example.com")
        val restored = newViewModel().apply { restoreSession() }
        assertEquals("u1", restored.sessionState.publicId)
        assertEquals("林小鹿", (restored.sessionState as SessionState.LoggedIn).me.nickname)

        // The server does not know this token; restoring with it must end in Guest and also remove
        // the token from the store.
        container.sessionStore.save("no-such-token", null, "u1")
        val rejected = newViewModel().apply { restoreSession() }
        assertEquals(SessionState.Guest, rejected.sessionState)
        assertNull(container.sessionStore.token())
    }

    @Test
    fun checkinAddsPointsOnceAndShowsTheBalance() {
        signIn("newbie@example.com")
        val vm = newViewModel().apply { runBlocking { restoreSession() } }

        // checkin runs asynchronously, so the test waits for checkingIn to turn false before it
        // reads any result.
        vm.checkin()
        awaitUntil { !vm.checkingIn }
        val balance = runBlocking {
            // Reads the newest ledger entry to confirm the server recorded the points: this
            // account starts at 0, so one check-in leaves 10.
            container.dataSources.accountRepository.pointsLedger(null, 1).getOrNull()!!.items.first().balanceAfter
        }
        assertEquals(10, balance)
        assertEquals("签到成功，积分 +10，当前积分 10", vm.checkinMessage)
        vm.consumeCheckinMessage()
        assertNull(vm.checkinMessage)

        // A second check-in on the same day adds nothing, and the message still reports the
        // balance of 10.
        vm.checkin()
        awaitUntil { !vm.checkingIn }
        assertEquals("今天已签到，当前积分 10", vm.checkinMessage)
    }

    @Test
    fun logoutEndsTheSessionHereAndOnTheServer() {
        signIn("lin@example.com")
        val vm = newViewModel().apply { runBlocking { restoreSession() } }
        // Captured before logout so the test can later show that the server no longer accepts this
        // token.
        val token = runBlocking { container.sessionStore.token() }!!

        vm.logout()
        awaitUntil { vm.sessionState == SessionState.Guest }
        runBlocking {
            assertNull(container.sessionStore.token())
            // The old token no longer signs in.
            container.sessionStore.save(token, null)
            assertTrue(container.dataSources.accountRepository.getMe().getOrNull() == null)
        }
    }

    @Test
    fun themeAndSectionChoicesSurviveANewViewModel() {
        // The preferences are written asynchronously, so the test reads both stores directly until
        // they hold the new values; the uiState override, by contrast, changes at once.
        val first = newViewModel()
        first.toggleTheme(false)
        first.switchSection(CommunitySection.SHUIQU)
        assertEquals(true, first.uiState.darkThemeOverride)
        awaitUntil {
            DataStoreThemePreferenceStore(context).readDarkTheme() == true &&
                runBlocking { DataStoreSectionPreferenceStore(context).readSection() } == CommunitySection.SHUIQU
        }

        val second = newViewModel()
        // The new view model loads the saved section asynchronously, so the test waits for it to
        // become non-null before asserting.
        awaitUntil { second.uiState.currentSection != null }
        assertEquals(true, second.uiState.darkThemeOverride)
        assertEquals(CommunitySection.SHUIQU, second.uiState.currentSection)
    }
}
