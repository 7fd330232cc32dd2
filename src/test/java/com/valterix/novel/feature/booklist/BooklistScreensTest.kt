/*
 * Drives the booklist list and detail screens against StubBackend, signing in through
 * authRepository before the content is set. The list test creates a booklist and checks that the
 * id passed to onOpenBooklist is the one the repository lists. The detail test unfavourites a
 * seeded booklist, posts a comment and reads the comments back from the server.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.settle
import com.valterix.novel.feature.shows
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Making a booklist, and unfavouriting and commenting on one, through the booklist screens, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class BooklistScreensTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = StubApp()
    private val container get() = app.container

    @After
    fun stop() {
        app.stop()
    }

    @Test
    fun createABooklistAndOpenIt() {
        // Signs in by the seeded nickname before the screen loads, so MINE lists that reader's
        // booklists.
        runBlocking { container.authRepository.loginByPassword("林小鹿", "reader123") }
        val repository = container.dataSources.booklistRepository
        var opened: String? = null
        compose.setContent {
            NovelTheme { BooklistListScreen("MINE", "", "", repository, onBack = {}, onOpenBooklist = { opened = it }) }
        }
        // Waiting for an existing booklist's title makes sure the first page has loaded before 新建
        // is used.
        compose.settle { compose.shows("入坑必读变百") }

        compose.onNodeWithText("新建").performClick()
        compose.onNodeWithText("书单标题").performTextInput("周末慢读")
        compose.onNode(hasText("保存") and hasClickAction()).performClick()
        // The field label gone and the new title shown means the editor closed and the list
        // reloaded.
        compose.settle { !compose.shows("书单标题") && compose.shows("周末慢读") }
        compose.onNodeWithText("周末慢读").performClick()

        val mine = runBlocking { repository.mine(null, 20) } as ApiResult.Success
        // The opened id must be the one the server assigned to the new booklist.
        assertEquals(mine.data.items.single { it.title == "周末慢读" }.booklistId, opened)
    }

    @Test
    fun aReaderUnfavouritesABooklistAndCommentsOnIt() {
        runBlocking { container.authRepository.loginByPassword("周墨", "reader123") }
        val repository = container.dataSources.booklistRepository
        compose.setContent {
            // myPublicId is given as u2 for the signed-in reader.
            NovelTheme { BooklistDetailScreen("l1", "list", repository, onBack = {}, onOpenBook = {}, myPublicId = "u2") }
        }
        compose.settle { compose.shows("雾港来信") }

        compose.onNodeWithText("已收藏").performClick()
        // Tapping 已收藏 removes this reader's favourite, and the header then reads three books and
        // one favourite.
        compose.settle { compose.shows("3 本 · 1 人收藏") }

        compose.onNodeWithText("写评论…").performClick()
        compose.onNodeWithText("说点什么…").performTextInput("第二本最好看")
        compose.onNode(hasText("发送") and hasClickAction()).performClick()
        // The new comment may lie below the visible part, so the test retries scrolling the list
        // to it until that succeeds.
        compose.settle { runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText("第二本最好看")) }.isSuccess }
        val comments = runBlocking { repository.comments("l1", null, 20) } as ApiResult.Success
        // The newest comment comes first in the repository's page.
        assertEquals("第二本最好看", comments.data.items.first().content)
    }
}
