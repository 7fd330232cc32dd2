/*
 * Composes DiscoverHomeScreen with a DiscoverySession held in test state, so the genre, period and
 * pinned callbacks update the session and recompose the screen. The callbacks for opening a ranked
 * book and for changing the discovery page are recorded in local variables and checked at the end.
 * The qualifier gives the test a 400 by 1200 dp screen.
 */
package com.valterix.novel.feature.discover

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.valterix.novel.DiscoveryPage
import com.valterix.novel.DiscoverySession
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.mainThreadComposeRule
import com.valterix.novel.feature.awaitNoText
import com.valterix.novel.feature.awaitText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class DiscoverHomeScreenTest {
    @get:Rule
    val compose = mainThreadComposeRule()
    private val app = StubApp()

    @After
    fun stop() = app.stop()

    @Test
    fun weekRankingShowsVotedBooksFiltersByGenreAndOpensABook() {
        // Held in mutableStateOf, so each session copy made by a callback triggers recomposition
        // with the new filters.
        var session by mutableStateOf(DiscoverySession())
        var opened: String? = null
        val pages = mutableListOf<DiscoveryPage>()
        compose.setContent {
            NovelTheme {
                DiscoverHomeScreen(
                    discoverySession = session,
                    rankingRepository = app.sources.rankingRepository,
                    bookRepository = app.sources.bookRepository,
                    booklistRepository = app.sources.booklistRepository,
                    onOpenPopularBooklist = {},
                    onDiscoverPinnedChanged = { session = session.copy(pinned = it) },
                    onDiscoverModeChanged = { pages += it },
                    onRefreshBoard = {},
                    onRefreshTimeline = {},
                    discoverPreferenceStore = null,
                    onOpenBookRankItem = { opened = it },
                    onOpenHotPostItem = {},
                    onGenreToggle = { session = session.copy(genres = setOf(it)) },
                    onGenreAll = { session = session.copy(genres = emptySet()) },
                    onPeriodChange = { session = session.copy(period = it) },
                )
            }
        }
        // The week's votes rank 独行者的地图 (4) over 雾港来信 (3); the author comes from the book lookup.
        compose.awaitText("独行者的地图")
        compose.onNodeWithText("雾港来信").assertExists()
        compose.awaitText("白屿", substring = true)

        // The chip row comes before the rows, whose genre tags carry the same text.
        compose.onAllNodesWithText("变嫁").onFirst().performClick()
        // Filtering by 变嫁 removes 独行者的地图 from the ranking and leaves 嫁衣与长剑, whose id is b3.
        compose.awaitNoText("独行者的地图")
        compose.awaitText("嫁衣与长剑")
        compose.onNodeWithText("嫁衣与长剑").performClick()
        // The open callback receives the book id, not its title.
        assertEquals("b3", opened)
        // Exactly one page change, to NOVEL_RANK, was reported during the test.
        assertEquals(listOf(DiscoveryPage.NOVEL_RANK), pages)
    }
}
