/*
 * Drives AuthScreen with a real AuthViewModel over the container's repositories, which talk to
 * StubBackend over HTTP. A wrong password must show the server's message and leave onLoggedIn
 * unfired. The mail-code mode then requests a code, which the screen fills in, and the sign-in is
 * confirmed by reading the account back.
 */
package com.valterix.novel.feature.auth

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.awaitText
import com.valterix.novel.feature.detail.AuthScreen
import com.valterix.novel.feature.settle
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signing in through AuthScreen against the backend's stand-in. */
@RunWith(RobolectricTestRunner::class)
class AuthScreenTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Built per test instance, so each test gets its own backend and container. stop clears the
     * session and then stops the backend.
     */
    private val app = StubApp()
    private val container get() = app.container

    @After
    fun stop() {
        app.stop()
    }

    @Test
    fun wrongPasswordShowsTheServersErrorAndAMailCodeSignsIn() {
        val viewModel = AuthViewModel(container.authRepository, container.dataSources.accountRepository)
        var loggedIn = false
        compose.setContent {
            NovelTheme { AuthScreen(viewModel, onBack = {}, onLoggedIn = { loggedIn = true }) }
        }
        // Matching both the text and a click action picks the button over any other node that
        // shows the same text.
        val login = hasText("登录") and hasClickAction()

        compose.onNodeWithText("昵称").performTextInput("林小鹿")
        compose.onNodeWithText("密码").performTextInput("wrong12")
        compose.onNode(login).performClick()
        // The reply arrives on other threads, so the text is waited for rather than checked at
        // once.
        compose.awaitText("账号或密码错误")
        assertEquals(false, loggedIn)

        compose.onNodeWithText("邮箱验证码登录").performClick()
        compose.onNodeWithText("邮箱").performTextInput("lin@example.com")
        compose.onNodeWithText("发送验证码").performClick()
        // The stand-in hands the code back, and the screen fills it in.
        compose.settle { viewModel.code.isNotEmpty() }
        compose.onNode(login).performClick()
        compose.settle { loggedIn }

        // getMe succeeding with public id u1 shows that the session the screen set up is live.
        val me = runBlocking { container.dataSources.accountRepository.getMe() } as ApiResult.Success
        assertEquals("u1", me.data.publicId)
    }
}
