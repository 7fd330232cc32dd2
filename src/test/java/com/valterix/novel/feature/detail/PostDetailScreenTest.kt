package com.valterix.novel.feature.detail

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.valterix.novel.core.data.ApiResult
import kotlinx.coroutines.runBlocking
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.awaitText
import org.junit.After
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

    private fun openPost(postId: String, focus: String = "", focusFloor: String = "") =
        compose.openDetailRoute(app, "community/post/$postId?source=test&focus=$focus&focusFloor=$focusFloor")

    @Test
    fun showsThePostWithItsFloorsAndAReplyBecomesANewFloor() {
        openPost("p2")
        compose.awaitText("求推荐：文笔好的变百长篇")
        compose.awaitText("推荐这本，完结了。")
        compose.awaitText("谢谢，去看看！", substring = true)

        compose.onNodeWithText("说点什么…").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasSetTextAction()).onLast().performTextInput("我也来推荐一本")
        compose.onNodeWithText("发送").performClick()
        compose.awaitText("我也来推荐一本")
    }

    @Test
    fun likesThePostAndTipsIt() {
        openPost("p10")
        compose.awaitText("大家晚上都几点睡")
        // The bottom bar's like (the last counted button) reads 0, then 1 once the reload lands.
        val likeAt = { count: String -> hasClickAction() and hasText(count) }
        compose.onAllNodes(likeAt("0")).onLast().performClick()
        compose.waitUntil(30_000) { "u1" in app.backend.state.post("p10").likes }
        compose.waitUntil(30_000) { compose.onAllNodes(likeAt("1")).fetchSemanticsNodes().isNotEmpty() }

        // The tip button opens the records, which lead to the tip itself.
        compose.onAllNodes(likeAt("0")).onLast().performClick()
        compose.awaitText("我要打赏")
        compose.onNodeWithText("我要打赏").performClick()
        compose.awaitText("资格校验通过，可以打赏")
        // The dialog is taller than the test screen, so the button is pressed through its action.
        compose.onNodeWithText("确认打赏").performSemanticsAction(SemanticsActions.OnClick)
        compose.awaitText("已打赏 10 积分给楼主")
        compose.waitUntil(30_000) { app.backend.state.post("p10").tips.isNotEmpty() }
    }

    @Test
    fun aFocusedSubReplyOpensItsFloorsSheet() {
        val detail = runBlocking { app.sources.communityRepository.getPostDetail("p2") }
        val floor = (detail as ApiResult.Success).data.replies.first()
        val child = floor.children.first()
        openPost("p2", focus = child.replyId, focusFloor = floor.floorNo.toString())
        compose.awaitText("${floor.floorNo}楼的回复")
        compose.awaitText("1 条回复")
    }
}
