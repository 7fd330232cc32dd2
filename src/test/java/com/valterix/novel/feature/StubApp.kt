package com.valterix.novel.feature

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.di.AppContainer
import com.valterix.novel.stub.StubBackend
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher

/** The backend's stand-in on a free port and the app's container on it, for one test. */
class StubApp {
    val backend: StubBackend = StubBackend.start()
    val container = AppContainer(ApplicationProvider.getApplicationContext(), backend.baseUrl, useFakeApi = false)
    val sources get() = container.dataSources

    /** Signs in a seeded user by password. */
    fun signIn(email: String, password: String = "reader123") = runBlocking {
        check(container.authRepository.loginByPassword(email, password) is ApiResult.Success) { "sign-in failed" }
    }

    fun stop() {
        runBlocking { container.authRepository.clearSession() }
        backend.stop()
    }
}

/**
 * A compose rule whose effects (LaunchedEffect, rememberCoroutineScope) resume on the test's main
 * thread: the default unconfined dispatcher resumes them on the thread that answered (OkHttp's,
 * DataStore's), where navigation and layout must not run.
 */
@OptIn(ExperimentalTestApi::class)
fun mainThreadComposeRule(): ComposeContentTestRule = createComposeRule(StandardTestDispatcher())

/** Waits until [text] is shown somewhere (the stand-in answers on its own threads). */
fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) = waitUntil(30_000) { shows(text, substring) }

/** Whether some node shows [text]. */
fun ComposeTestRule.shows(text: String, substring: Boolean = false) =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()

/** Waits for [done], letting the main looper run the answers the stand-in sent meanwhile. */
fun ComposeTestRule.settle(done: () -> Boolean) = waitUntil(30_000) {
    onAllNodes(isRoot()).fetchSemanticsNodes()
    done()
}

/** Waits until no node shows [text]. */
fun ComposeTestRule.awaitNoText(text: String) =
    waitUntil(30_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }
