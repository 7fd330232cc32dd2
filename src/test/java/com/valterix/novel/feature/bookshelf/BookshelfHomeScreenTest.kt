/*
 * Drives BookshelfHomeScreen against StubBackend on a tall screen, with effects resumed on the
 * test's main thread through mainThreadComposeRule. The shelf test adds two books through the
 * repository, opens one, then removes the other in manage mode and confirms that the server keeps
 * only the second. The library test switches to the library tab, filters by a genre chip and waits
 * for the choice to reach libraryPreferenceStore, then resets it.
 */
package com.valterix.novel.feature.bookshelf

import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.LibraryCategory
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.mainThreadComposeRule
import com.valterix.novel.feature.awaitNoText
import com.valterix.novel.feature.awaitText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The tall screen qualifier gives the lists room, so the titles the tests look for can be found
 * without scrolling.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class BookshelfHomeScreenTest {
    @get:Rule
    val compose = mainThreadComposeRule()
    private val app = StubApp()

    @After
    fun stop() = app.stop()

    @Test
    fun shelfListsItsBooksAndRemovesTheSelectedOnes() {
        // Signing in before the adds puts the two books on this user's shelf.
        app.signIn("lin@example.com")
        val shelf = app.sources.shelfRepository
        runBlocking {
            shelf.add("b1")
            shelf.add("b3")
        }
        var opened: String? = null
        compose.setContent {
            NovelTheme {
                BookshelfHomeScreen(
                    shelfRepository = shelf,
                    bookRepository = app.sources.bookRepository,
                    booklistRepository = app.sources.booklistRepository,
                    onOpenBooklist = {},
                    libraryPreferenceStore = app.container.libraryPreferenceStore,
                    onOpenBookItem = { opened = it },
                    onAddExternalBook = {},
                    onOpenPendingClassification = {},
                )
            }
        }
        compose.awaitText("雾港来信")
        compose.onNodeWithText("嫁衣与长剑").performClick()
        // performClick waits for the UI to go idle, so the callback has already set opened.
        assertEquals("b3", opened)

        // Manage mode turns taps into selection. 移出书架 then asks for confirmation through 移出.
        compose.onNodeWithText("管理").performClick()
        compose.onNodeWithText("雾港来信").performClick()
        compose.onNodeWithText("移出书架").performClick()
        compose.onNodeWithText("移出").performClick()
        // The removed title disappears while the other book stays.
        compose.awaitNoText("雾港来信")
        compose.awaitText("嫁衣与长剑")
        val left = runBlocking { shelf.getShelf(null) as ApiResult.Success }
        // The server's shelf now holds only b3.
        assertEquals(listOf("b3"), left.data.items.map { it.bookId })
    }

    @Test
    fun libraryFiltersByGenreAndRemembersTheChoice() {
        val store = app.container.libraryPreferenceStore
        compose.setContent {
            NovelTheme {
                BookshelfHomeScreen(
                    shelfRepository = app.sources.shelfRepository,
                    bookRepository = app.sources.bookRepository,
                    booklistRepository = app.sources.booklistRepository,
                    onOpenBooklist = {},
                    libraryPreferenceStore = store,
                    onOpenBookItem = {},
                    onAddExternalBook = {},
                    onOpenPendingClassification = {},
                )
            }
        }
        compose.onNodeWithText("书库").performClick()
        compose.awaitText("独行者的地图")
        // The chip row comes before the cards, whose genre tags carry the same text.
        compose.onAllNodesWithText("变嫁").onFirst().performClick()
        // Filtering to 变嫁 hides the other book and keeps the one of this genre.
        compose.awaitNoText("独行者的地图")
        compose.awaitText("嫁衣与长剑")
        // The choice is written in the background.
        compose.waitUntil(30_000) { runBlocking { store.readCategory() } == LibraryCategory.BIAN_JIA }
        // Resets the stored category so the choice does not carry over to other tests that share
        // the application context.
        runBlocking { store.writeCategory(LibraryCategory.ALL) }
    }
}
