/*
 * Exercises the post detail route end to end through openDetailRoute, and also calls two of the
 * detail screen's helpers directly. Most tests open a post by building the route string with its
 * source, focus and focusFloor values. They then act on the screen, check the StubApp's backend
 * state for the write, and wait for the screen to show it. Some tests seed data first through the
 * repositories, such as a reply by another account, extra floors or extra sub-replies, switching
 * the signed-in account where the author matters. Loads and writes finish asynchronously, so the
 * waits use awaitText, awaitInList or waitUntil with a 30 second cap.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.navigation.toDetailContent
import kotlinx.coroutines.runBlocking
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.awaitText
import com.valterix.novel.feature.shows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The post detail route against the stand-in, signed in as 林小鹿 (u1). */
@RunWith(RobolectricTestRunner::class)
class PostDetailScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = StubApp().apply { signIn("lin@example.com") }

    @After
    fun tearDown() = app.stop()

    /**
     * Empty focus and focusFloor still appear in the route as empty query values, so every open
     * matches the single pattern the post route registers.
     */
    private fun openPost(postId: String, focus: String = "", focusFloor: String = "") =
        compose.openDetailRoute(app, "community/post/$postId?source=test&focus=$focus&focusFloor=$focusFloor")

    @Test
    fun showsThePostWithItsFloorsAndAReplyBecomesANewFloor() {
        openPost("p2")
        compose.awaitText("求推荐：文笔好的变百长篇")
        compose.awaitText("推荐这本，完结了。")
        compose.awaitText("谢谢，去看看！", substring = true)

        compose.onNodeWithText("说点什么…").performClick()
        // The composer's text field appears only after the click, so this waits for any node with
        // a set-text action; onLast then takes the last such node in semantics order.
        compose.waitUntil(30_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("我也来推荐一本")
        compose.onNodeWithText("发送").performClick()
        // The new floor may land below the first screen of the lazy list, so the check scrolls to
        // it rather than looking for a composed node.
        compose.awaitInList("我也来推荐一本")
    }

    @Test
    fun likesReportsAndTipsThePost() {
        openPost("p10")
        compose.awaitText("大家晚上都几点睡")
        // The bottom bar's like (the last counted button) reads 0, then 1 once the reload lands.
        val likeAt = { count: String -> hasClickAction() and hasText(count) }
        compose.onAllNodes(likeAt("0")).onLast().performClick()
        // Confirms that the like reached the backend, as u1 in the post's likes, before waiting on
        // the screen, which updates only after its reload.
        compose.waitUntil(30_000) { "u1" in app.backend.state.post("p10").likes }
        compose.waitUntil(30_000) { compose.onAllNodes(likeAt("1")).fetchSemanticsNodes().isNotEmpty() }

        // The bottom bar's flag (the last one; each floor has its own) reports the post.
        compose.onAllNodesWithContentDescription("举报").onLast().performClick()
        compose.onNodeWithText("垃圾广告").performClick()
        compose.onNodeWithText("提交").performClick()
        compose.awaitText("已举报")
        // Checks that a report for p10 is stored, not only that the screen said so.
        compose.waitUntil(30_000) { app.backend.state.reports.any { it.targetId == "p10" } }

        // The tip button opens the records, which lead to the tip itself.
        compose.onAllNodes(likeAt("0")).onLast().performClick()
        compose.awaitText("我要打赏")
        compose.onNodeWithText("我要打赏").performClick()
        compose.awaitText("资格校验通过，可以打赏")
        // The dialog is taller than the test screen, so the button is pressed through its action.
        compose.onNodeWithText("确认打赏").performSemanticsAction(SemanticsActions.OnClick)
        compose.awaitText("已打赏 10 积分给楼主")
        // The tip counts only once the backend holds it on p10.
        compose.waitUntil(30_000) { app.backend.state.post("p10").tips.isNotEmpty() }
    }

    @Test
    fun aFocusedSubReplyOpensItsFloorsSheet() {
        // Reads the post through the repository first, so the test focuses the real ids of the
        // first floor and of that floor's first child.
        val detail = runBlocking { app.sources.communityRepository.getPostDetail("p2") }
        val floor = (detail as ApiResult.Success).data.replies.first()
        val child = floor.children.first()
        openPost("p2", focus = child.replyId, focusFloor = floor.floorNo.toString())
        // The sheet title carries the floor number, and the 1 条回复 count shows that the floor's
        // sub-replies loaded.
        compose.awaitText("${floor.floorNo}楼的回复")
        compose.awaitText("1 条回复")
    }

    @Test
    fun aFocusedFloorBelowTheFirstScreenIsScrolledIntoView() {
        // Creates the reply under another account, then signs back in before opening the post.
        app.signIn("zhou@example.com")
        val reply = runBlocking { app.sources.postWriteRepository.createReply("p2", "楼主看看这本：星河尽头的茶馆") }
        app.signIn("lin@example.com")
        // Focuses the new reply's id at floor 4; the wait below passes only once the text is
        // actually displayed, which requires the screen to scroll to it.
        openPost("p2", focus = (reply as ApiResult.Success).data, focusFloor = "4")
        compose.waitUntil(30_000) { runCatching { compose.onNodeWithText("楼主看看这本：星河尽头的茶馆").assertIsDisplayed() }.isSuccess }
    }

    @Test
    fun aModeratorMarksThePostAsEssence() {
        // Signs in as the moderator account with its password, which is what brings up the 管理
        // entries.
        app.signIn("mod@example.com", "admin123")
        openPost("p10")
        compose.awaitText("大家晚上都几点睡")
        // The main floor's entry comes first; the floors have their own.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("管理").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("管理").onFirst().performClick()
        compose.awaitText("管理主楼")
        compose.onNodeWithText("加精").performClick()
        compose.onNodeWithText("内容优质").performClick()
        // The dialog's title and its confirm button both read 加精.
        compose.onAllNodesWithText("加精").onLast().performSemanticsAction(SemanticsActions.OnClick)
        // The essence flag is checked in the backend before the badge is checked on screen.
        compose.waitUntil(30_000) { app.backend.state.post("p10").essence }
        compose.awaitText("精华")
    }

    @Test
    fun aReplyRecommendsABookFoundInTheLibrary() {
        openPost("p2")
        compose.awaitText("求推荐：文笔好的变百长篇")
        // A section post (not the water section) offers the 推书 tool.
        compose.onNodeWithText("说点什么…").performClick()
        compose.awaitText("推书")
        compose.onNodeWithText("推书").performClick()
        compose.awaitText("输入书名或作者")
        // While the picker is open, its search field is the last set-text node.
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("雾港")
        compose.awaitText("雾港来信")
        compose.onAllNodesWithText("雾港来信").onLast().performClick()
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("氛围感拉满")
        compose.onNodeWithText("推荐《雾港来信》").performClick()
        compose.onNodeWithText("发送").performSemanticsAction(SemanticsActions.OnClick)
        // Waits for a p2 reply that carries a book card for b1, the book picked from the search
        // results.
        compose.waitUntil(30_000) {
            app.backend.state.replies.values.any { it.postId == "p2" && it.books.any { card -> card.bookId == "b1" } }
        }
        compose.awaitInList("氛围感拉满", substring = true)
    }

    @Test
    fun theMainFloorCarriesThePostIdAndEarlierFloorsStopBeforeTheLoadedOnes() {
        val community = app.sources.communityRepository
        val content = runBlocking {
            (1..8).forEach { app.sources.postWriteRepository.createReply("p4", "第${it}层", idempotencyKey = "floor-$it") }
            (community.getPostDetail("p4") as ApiResult.Success).data.toDetailContent(community)
        }
        assertEquals("p4", content.main.postId)
        // Floors 2 to 9 stand; with floor 7 the earliest shown, only 2 to 6 come before it.
        val uiState = PostDetailState()
        // The loader comes from the detail's own content, so earlier floors are read from the same
        // repository the replies were written to and collected into uiState.earlierFloors.
        runBlocking { detailLoadEarlierFloors(uiState, this, content.floorPageLoader, LazyListState(), 7, 3, 20) }
        // Comparing the whole list also checks the ascending order and that floor 7 itself is left
        // out.
        assertEquals(listOf(2, 3, 4, 5, 6), uiState.earlierFloors.map { it.floorNoValue })
    }

    @Test
    fun theFloorFooterOffersTheNextPageWhileThereIsOne() {
        compose.setContent {
            // Composes only the footer, with hasMore true and loading false, which is the case
            // where the load-more label should show.
            NovelTheme { FloorLoadMoreSection(visible = true, hasMore = true, loading = false, newFloorHint = null, onLoadMore = {}, onRefresh = {}) }
        }
        compose.onNodeWithText("点击加载更多").assertExists()
    }

    @Test
    fun draggingPastTheEndOfTheSubRepliesKeepsTheirLoadedPages() {
        // With the one sub-reply the floor already has, eleven more make twelve: a first page of
        // ten and a second page of two.
        val floor = runBlocking {
            val first = (app.sources.communityRepository.getPostDetail("p2") as ApiResult.Success).data.replies.first()
            (1..11).forEach { app.sources.postWriteRepository.createReply("p2", "楼中楼第${it}条", parentReplyId = first.replyId, idempotencyKey = "child-$it") }
            first
        }
        openPost("p2", focus = floor.children.first().replyId, focusFloor = floor.floorNo.toString())
        compose.awaitText("${floor.floorNo}楼的回复")
        // The sheet's list is taken to be the last scrollable node on screen.
        val list = compose.onAllNodes(hasScrollToNodeAction()).onLast()
        // The second page (past the first ten) loads once the list reaches its end.
        compose.waitUntil(30_000) { runCatching { list.performScrollToNode(hasText("楼中楼第11条")) }.isSuccess }
        // Both pages are in and the end is reached: a drag past it asks for nothing (the stand-in,
        // held under its state's lock, would keep a reload of the first page in flight).
        synchronized(app.backend.state) {
            list.performTouchInput { swipeUp() }
            compose.waitForIdle()
            // shows reports whether the text is on screen; the loading text here would mean the
            // drag started a request.
            assertFalse(compose.shows("加载中…"))
        }
    }
}
