/*
 * Three screen tests read a user's data through StubApp's account repository: the history screen
 * with its posts and replies tabs, the points ledger after a check-in, and a public profile. Each
 * waits for text to appear, then checks what the screen passed to its callbacks.
 */
package com.valterix.novel.feature.profile

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.awaitText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A user's history and the points ledger, read from the stand-in through their screens. */
@RunWith(RobolectricTestRunner::class)
class ProfileListsTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = StubApp()
    private val container get() = app.container

    @After
    fun stop() {
        app.stop()
    }

    @Test
    fun historyListsPostsThenRepliesAndOpensAReplyAtItsFloor() {
        // Keeps the last onOpenPost arguments. Null until a row is clicked.
        var opened: Triple<String, String?, Int?>? = null
        compose.setContent {
            NovelTheme {
                UserHistoryScreen("u2", "周墨", container.dataSources.accountRepository, onBack = {}, onOpenPost = { post, reply, floor ->
                    opened = Triple(post, reply, floor)
                })
            }
        }
        // Posts show first. Replies only load after switching to the replies tab.
        compose.awaitText("今天的更新看了吗", substring = true)
        compose.onNodeWithText("历史回复").performClick()
        compose.awaitText("推荐这本，完结了。", substring = true)
        compose.onNodeWithText("推荐这本，完结了。").performClick()
        // Opening a reply must pass its reply id and floor 2, so the post opens at that floor. The
        // !! fails the test if the click opened nothing.
        val (_, replyId, floor) = opened!!
        assertNotNull(replyId)
        assertEquals(2, floor)
    }

    @Test
    fun ledgerShowsTheCheckInWithItsPoints() {
        // Signs in and checks in through the repository before the screen exists, so the ledger
        // already holds a check-in entry when it loads.
        runBlocking {
            container.authRepository.loginByPassword("林小鹿", "reader123")
            container.authRepository.checkin()
        }
        compose.setContent { NovelTheme { PointsLedgerScreen(container.dataSources.accountRepository, onBack = {}) } }
        compose.awaitText("每日签到", substring = true)
        // The test expects a balance of 130 after that one check-in.
        compose.awaitText("余额 130", substring = true)
    }

    @Test
    fun publicProfileShowsTheUserAndOpensTheirBooklists() {
        var booklistsOf: String? = null
        compose.setContent {
            NovelTheme {
                PublicProfileScreen("u1", container.dataSources.accountRepository, onBack = {}, onOpenCreatedBooklists = { booklistsOf = it })
            }
        }
        compose.awaitText("林小鹿 的个人主页", substring = true)
        compose.awaitText("什么都看一点", substring = true)
        // The button must hand over the profile's own user id.
        compose.onNodeWithText("查看创建的书单").performClick()
        assertEquals("u1", booklistsOf)
    }
}
