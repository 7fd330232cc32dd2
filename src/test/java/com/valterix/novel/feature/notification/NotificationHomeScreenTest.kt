package com.valterix.novel.feature.notification

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.awaitText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class NotificationHomeScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val app = StubApp()

    @After
    fun stop() = app.stop()

    private fun unread(): Int = runBlocking { (app.sources.notificationRepository.unreadCount() as ApiResult.Success).data }

    @Test
    fun tappingARowMarksItReadAndOpensItsPostThenAllAreMarkedRead() {
        app.signIn("lin@example.com")
        val opened = mutableListOf<Triple<String, String?, Int>>()
        var unreadChanges = 0
        var allReadCalls = 0
        compose.setContent {
            NovelTheme {
                NotificationHomeScreen(
                    notificationRepository = app.sources.notificationRepository,
                    onOpenPost = { postId, focusReplyId, focusFloorNo -> opened += Triple(postId, focusReplyId, focusFloorNo) },
                    onOpenBookComment = { _, _ -> },
                    onMarkAllRead = { allReadCalls++ },
                    onUnreadChanged = { unreadChanges++ },
                )
            }
        }
        compose.awaitText("周墨 回复了你")
        compose.onNodeWithText("欢迎来到社区").assertExists()
        assertEquals(2, unread())

        compose.onNodeWithText("周墨 回复了你").performClick()
        compose.waitUntil(10_000) { unreadChanges == 1 }
        assertEquals(listOf(Triple("p2", null as String?, 0)), opened)
        assertEquals(1, unread())

        compose.onNodeWithText("全部已读").performClick()
        compose.awaitText("已全部标记为已读")
        assertEquals(1, allReadCalls)
        assertEquals(0, unread())
    }
}
