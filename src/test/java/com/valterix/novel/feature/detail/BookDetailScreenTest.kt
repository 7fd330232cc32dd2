package com.valterix.novel.feature.detail

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.awaitText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookDetailScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = StubApp().apply { signIn("lin@example.com") }

    @After
    fun tearDown() = app.stop()

    @Test
    fun ratesVotesAndShelvesABook() {
        compose.setContent {
            NovelTheme {
                BookDetailScreen(
                    bookId = "b3",
                    bookRepository = app.sources.bookRepository,
                    shelfRepository = app.sources.shelfRepository,
                    onBack = {},
                    onOpenComments = {},
                )
            }
        }
        compose.awaitText("嫁衣与长剑", substring = true)
        compose.awaitText("1 人评分")

        // Rate: the default score of 8 is sent, and the reloaded book counts it as ours.
        compose.onNodeWithText("我要评分").performClick()
        compose.onNodeWithText("提交评分").performClick()
        compose.awaitText("评分成功：8 分")
        compose.awaitText("2 人评分 · 我的评分 8 分")

        // Vote one of today's tickets.
        compose.onNodeWithText("投推荐票").performClick()
        compose.awaitText("投 1 票")
        compose.onNodeWithText("投 1 票").performClick()
        compose.awaitText("投票成功，已投 1 票")

        // Shelve it; the shelf read back from the backend holds it.
        compose.onNodeWithText("加入书架").performClick()
        compose.awaitText("已在书架")
        compose.waitUntil(30_000) { runBlocking { app.sources.shelfRepository.shelfBookIds() }.getOrNull().orEmpty().contains("b3") }
    }

    @Test
    fun aBooklistOpensTheDetailOfItsBooks() {
        compose.openDetailRoute(app, "booklist/detail?booklistId=l1&source=test")
        compose.awaitText("入坑必读变百")
        compose.awaitText("雾港来信")
        compose.onAllNodesWithText("雾港来信").onFirst().performClick()
        compose.awaitText("沈听澜")
        compose.awaitText("3 人评分", substring = true)
    }
}
