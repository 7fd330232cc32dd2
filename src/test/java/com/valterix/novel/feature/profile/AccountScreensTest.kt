/*
 * Drives the nickname, e-mail and badge screens through the UI, then confirms each change by
 * reading the account and auth repositories directly. Every test starts signed in through the
 * @Before hook. The badge test signs in again as another account with a password.
 */
package com.valterix.novel.feature.profile

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.settle
import com.valterix.novel.feature.shows
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Changing the account through the profile screens, against the stand-in, signed in as 林小鹿. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = StubApp()
    private val container get() = app.container

    @Before
    fun signIn() = app.signIn("lin@example.com")

    @After
    fun stop() {
        app.stop()
    }

    private val accounts get() = container.dataSources.accountRepository

    @Test
    fun nicknameChangesWithTheCodeSentToTheBoundAddress() {
        // NicknameEditScreen takes the current profile as an argument, so it is loaded first. The
        // !! fails the test if getMe returns no data.
        val me = runBlocking { accounts.getMe().getOrNull()!! }
        var submitted = false
        compose.setContent {
            NovelTheme { NicknameEditScreen(me, accounts, onBack = {}, onSubmitted = { submitted = true }) }
        }
        compose.onNodeWithText("本账号绑定的邮箱").performTextInput("lin@example.com")
        compose.onNodeWithText("发送验证码").performClick()
        compose.settle { compose.shows("验证码已发送") }
        compose.onNodeWithText("新昵称（2–8 字）").performTextInput("鹿鹿")
        compose.onNodeWithText("确认修改").performScrollTo().performClick()
        compose.settle { submitted }
        // Reads the profile back, so the test proves the nickname was stored and not only
        // displayed.
        assertEquals("鹿鹿", runBlocking { accounts.getMe().getOrNull()?.nickname })
    }

    @Test
    fun emailMovesToANewAddressAfterBothAreProven() {
        var submitted = false
        compose.setContent {
            NovelTheme {
                // The first argument is the current address in masked form, as a profile shows it.
                EmailChangeScreen("l***@example.com", accounts, container.authRepository, onBack = {}, onSubmitted = { submitted = true })
            }
        }
        // Step one proves the current address: its code is sent, and the next button then moves to
        // the new-address step.
        compose.onNodeWithText("当前邮箱").performTextInput("lin@example.com")
        compose.onNodeWithText("发送验证码").performClick()
        compose.settle { compose.shows("验证码已发送") }
        compose.onNodeWithText("下一步").performScrollTo().performClick()
        compose.settle { compose.shows("新邮箱") }
        compose.onNodeWithText("新邮箱").performTextInput("deer@example.com")
        compose.onNodeWithText("发送验证码").performClick()
        compose.settle { compose.shows("验证码已发送") }
        compose.onNodeWithText("确认换绑").performScrollTo().performClick()
        compose.settle { submitted }
        // Signing in with an e-mail code for the new address must land on the original account u1.
        // That shows the address moved to that account.
        val signIn = runBlocking { container.authRepository.sendEmailCode("deer@example.com", "LOGIN") }
        // sendEmailCode returns the code as its data. The cast and the !! fail the test if it does
        // not.
        val code = (signIn as ApiResult.Success).data!!
        assertEquals("u1", runBlocking { container.authRepository.login("deer@example.com", code).getOrNull()?.publicId })
    }

    @Test
    fun wearingABadgeAddsItToTheWornSetAndKeepsTheRoleBadgeShown() {
        // Replaces the @Before session. The assertions below expect this account to own two
        // badges, one of them the MODERATOR role badge.
        app.signIn("mod@example.com", "admin123")
        compose.setContent { NovelTheme { AchievementsScreen(accounts, onBack = {}) } }
        compose.settle { compose.shows("已获得 2 枚") }
        // The badge name can appear in more than one node, so the first match is clicked.
        compose.onAllNodesWithText("初次签到")[0].performClick()
        // hasClickAction narrows the match to the button itself.
        compose.onNode(hasText("佩戴") and hasClickAction()).performClick()
        compose.settle { compose.shows("已佩戴「初次签到」") }
        val worn = runBlocking { accounts.getBadgeAchievements().getOrNull()!! }.filter { it.worn }.map { it.code }
        assertEquals(listOf("FIRST_CHECKIN"), worn)
        // The list order matters: the role badge must stay first, with the newly worn badge after
        // it, so wearing a badge does not push MODERATOR out.
        val shown = runBlocking { accounts.getPublicProfile("u3").getOrNull()!! }.wornBadges.map { it.code }
        assertEquals(listOf("MODERATOR", "FIRST_CHECKIN"), shown)
    }
}
