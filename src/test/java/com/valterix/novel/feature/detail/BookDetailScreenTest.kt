/*
 * Drives BookDetailScreen for one book under Robolectric, against a StubApp that is signed in when
 * the test instance is built and stopped after each test. Each test composes the screen through
 * showBook or through the shared detail route, then acts on the screen by its visible text. It
 * checks the result either in the screen's confirmation text or by reading the repository back
 * through the app's sources. The sign-in flag is a MutableState owned by the test, so the screen's
 * login request flips it and the screen recomposes as signed in.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.valterix.novel.core.data.getOrNull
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

@RunWith(RobolectricTestRunner::class)
class BookDetailScreenTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Signing in at construction makes every repository call in the test act for that account;
     * JUnit builds a fresh instance per test method, so each test gets its own app.
     */
    private val app = StubApp().apply { signIn("lin@example.com") }

    @After
    fun tearDown() = app.stop()

    /** Shows book b3's page; [signedIn] stands for the session, and the sign-in it asks for sets it. */
    private fun showBook(signedIn: MutableState<Boolean>) = compose.setContent {
        NovelTheme {
            BookDetailScreen(
                bookId = "b3",
                bookRepository = app.sources.bookRepository,
                shelfRepository = app.sources.shelfRepository,
                booklistRepository = app.sources.booklistRepository,
                onBack = {},
                onOpenComments = {},
                isLoggedIn = signedIn.value,
                onGoLogin = { signedIn.value = true },
            )
        }
    }

    @Test
    fun ratesReportsVotesAndShelvesABook() {
        // The first waits only prove the book has loaded; the starting count of 1 rater is what
        // the later check of 2 builds on.
        showBook(mutableStateOf(true))
        compose.awaitText("嫁衣与长剑", substring = true)
        compose.awaitText("1 人评分")

        // Rate 0, a score of its own, and the reloaded book counts it as ours.
        compose.onNodeWithText("我要评分").performClick()
        // The rating control is found by its SetProgress action rather than by text; setting it to
        // 0f gives the lowest score, which the toast below expects to be 0.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0f) }
        compose.onNodeWithText("提交评分").performClick()
        compose.awaitText("评分成功：0 分")
        // The reloaded book shows one more rater (1 becomes 2) and the score just given as our
        // own.
        compose.awaitText("2 人评分 · 我的评分 0 分")

        // Report the settled genre as another.
        compose.onNodeWithText("提交分类纠错").performScrollTo().performClick()
        compose.awaitText("分类纠错")
        compose.onNodeWithText("纯百").performClick()
        compose.onNodeWithText("理由（必填，50 字以内）").performTextInput("主角一直是女性")
        compose.onNodeWithText("提交").performClick()
        compose.awaitText("已提交，管理员会尽快处理")

        // Vote one of today's tickets.
        compose.onNodeWithText("投推荐票").performClick()
        compose.awaitText("投 1 票")
        compose.onNodeWithText("投 1 票").performClick()
        compose.awaitText("投票成功，已投 1 票")

        // Shelve it; the shelf read back from the backend holds it.
        compose.onNodeWithText("加入书架").performClick()
        compose.awaitText("已在书架")
        // The 已在书架 text alone proves no write, so this polls the shelf repository until b3 is in
        // it; getOrNull().orEmpty() turns a failed read into an empty list, so the poll keeps
        // waiting instead of throwing.
        compose.waitUntil(30_000) { runBlocking { app.sources.shelfRepository.shelfBookIds() }.getOrNull().orEmpty().contains("b3") }
    }

    @Test
    fun aGuestSignsInThenAddsTheBookToABooklist() {
        // Starts as a guest, so the booklist action first shows the login prompt instead of the
        // picker.
        showBook(mutableStateOf(false))
        compose.awaitText("嫁衣与长剑", substring = true)
        compose.onNodeWithText("加入书单").performClick()
        compose.awaitText("「加入书单」需要登录后才能使用。")
        // This calls onGoLogin, which sets the flag to true; the screen recomposes as signed in,
        // so the second press of 加入书单 opens the picker.
        compose.onNodeWithText("去登录").performClick()

        compose.onNodeWithText("加入书单").performClick()
        compose.awaitText("入坑必读变百")
        compose.onNodeWithText("入坑必读变百").performClick()
        compose.onNodeWithText("推荐语（可不填）").performTextInput("设定新颖")
        // Requiring a click action as well as the text narrows the match to the confirm button.
        compose.onNode(hasText("加入") and hasClickAction()).performClick()
        compose.awaitText("已加入《入坑必读变百》")
        // Reads back the first 20 items of booklist l1; single throws unless b3 appears exactly
        // once, so a duplicate add also fails the test.
        val items = runBlocking { app.sources.booklistRepository.items("l1", null, 20) }.getOrNull()!!.items
        assertEquals("设定新颖", items.single { it.bookId == "b3" }.reason)
    }

    @Test
    fun aBooklistOpensTheDetailOfItsBooks() {
        // Goes through the navigation route instead of composing the screen directly, so the test
        // also checks that tapping a booklist item navigates to that book's detail.
        compose.openDetailRoute(app, "booklist/detail?booklistId=l1&source=test")
        compose.awaitText("入坑必读变百")
        compose.awaitText("雾港来信")
        // The title can match more than one node, so onFirst picks one to tap.
        compose.onAllNodesWithText("雾港来信").onFirst().performClick()
        compose.awaitText("沈听澜")
        compose.awaitText("3 人评分", substring = true)
        compose.onNodeWithText("来源：起点中文网").assertExists()
    }
}
