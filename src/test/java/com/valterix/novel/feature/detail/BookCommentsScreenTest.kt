/*
 * Exercises the book comments route through openDetailRoute against StubBackend, with reader u1
 * signed in when the test class is built. The tests check the UI and, where it matters, the
 * backend's state objects directly: likes, new reviews, tips, the scroll position after a like,
 * and the avatar's click targets. openComments opens the route with an optional focused comment
 * and waits for a seeded review before the test acts.
 */
package com.valterix.novel.feature.detail

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.valterix.novel.core.ui.components.UserAvatar
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.awaitText
import com.valterix.novel.feature.shows
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The book comments route against the stand-in, signed in as 林小鹿 (u1). */
@RunWith(RobolectricTestRunner::class)
class BookCommentsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Sign-in happens when the test instance is built, so each test starts signed in.
     */
    private val app = StubApp().apply { signIn("lin@example.com") }

    @After
    fun tearDown() = app.stop()

    @Test
    fun likesACommentAndPublishesANewOne() {
        // The title is URI-encoded in the route, and an empty focus asks for no review to scroll
        // to.
        compose.openDetailRoute(app, "community/book/b1/comments?title=${Uri.encode("雾港来信")}&focus=")
        compose.awaitText("书评 · 雾港来信")
        compose.awaitText("文笔细腻，雾港的氛围写得很好。")

        // Liked by two readers; our like makes three, as the server counts it.
        compose.onNode(hasClickAction() and hasText("2")).performClick()
        // onNode needs exactly one match, so the count 2 sat on a single clickable node. The count
        // then reads 3.
        compose.waitUntil(30_000) { compose.onAllNodes(hasClickAction() and hasText("3")).fetchSemanticsNodes().isNotEmpty() }
        val liked = app.backend.state.comments.values.first { it.content == "文笔细腻，雾港的氛围写得很好。" }
        // Checks the backend's own record that u1 liked the comment, not only the UI.
        compose.waitUntil(30_000) { "u1" in liked.likes }

        compose.onNodeWithText("写书评…").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("第二遍看还是很感动")
        compose.onNodeWithText("发布").performSemanticsAction(SemanticsActions.OnClick)
        // The feed reloads with the new review on top; the list keeps its place, so it is scrolled to.
        compose.waitUntil(30_000) { app.backend.state.comments.values.any { it.content == "第二遍看还是很感动" } }
        compose.awaitInList("第二遍看还是很感动")
    }

    private fun openComments(focus: String = "") {
        compose.openDetailRoute(app, "community/book/b1/comments?title=${Uri.encode("雾港来信")}&focus=$focus")
        compose.awaitText("节奏稍慢，但值得一看。")
    }

    @Test
    fun theFooterWritesANewReviewAfterADismissedQuoteReply() {
        openComments()
        // Opens a quote reply on the first review, then closes its sheet.
        compose.onAllNodesWithText("回复").onFirst().performClick()
        compose.awaitText("回复 周墨")
        compose.onNodeWithContentDescription("Close sheet").performSemanticsAction(SemanticsActions.OnClick)
        // After the reply sheet closes, the footer must open a new review, titled 写书评 with an
        // image option, and not the dismissed reply.
        compose.waitUntil(30_000) { !compose.shows("回复 周墨") }

        compose.onNodeWithText("写书评…").performClick()
        compose.awaitText("写书评")
        compose.onNodeWithText("图片").assertIsDisplayed()
    }

    @Test
    fun aDoubleTappedTipIsSentOnce() {
        openComments()
        // The first tip-record button opens the tips view, and its 打赏 button opens the confirm
        // sheet.
        compose.onAllNodesWithContentDescription("打赏记录").onFirst().performClick()
        compose.onNode(hasClickAction() and hasText("打赏")).performClick()
        compose.awaitText("打赏这条书评")
        val confirm = compose.onNode(hasClickAction() and hasText("打赏")).fetchSemanticsNode()
        // The click action is taken from the semantics node so it can run twice within one
        // UI-thread call, as a double tap would.
        val tap = confirm.config[SemanticsActions.OnClick].action!!
        compose.runOnUiThread { tap(); tap() }
        compose.awaitText("已打赏 10 积分")
        val tipped = app.backend.state.comments.values.first { it.content == "节奏稍慢，但值得一看。" }
        // A second request would land just after the first.
        runCatching { compose.waitUntil(2_000) { tipped.tips.size > 1 } }
        // The two-second wait is expected to time out, and runCatching swallows that. tips holds
        // one entry only if the second tap sent nothing.
        assertEquals(1, tipped.tips.size)
    }

    @Test
    fun theFocusedReviewIsScrolledToOnceNotOnEveryLike() {
        // Twelve more reviews make the list long enough that the focused review has to be scrolled
        // to.
        runBlocking { (1..12).forEach { app.sources.bookRepository.addComment("b1", "读后感第${it}条") } }
        val focus = app.backend.state.comments.values.first { it.content == "文笔细腻，雾港的氛围写得很好。" }.id
        openComments(focus)
        compose.waitUntil(30_000) { runCatching { compose.onNodeWithText("文笔细腻，雾港的氛围写得很好。").assertIsDisplayed() }.isSuccess }

        // Scrolls away from the focused review, then likes the first review that shows 0 likes.
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("读后感第12条"))
        compose.onAllNodes(hasClickAction() and hasText("0")).onFirst().performClick()
        // The like lands in the list (no other review has one like), then the list settles.
        compose.waitUntil(30_000) { compose.onAllNodes(hasClickAction() and hasText("1")).fetchSemanticsNodes().isNotEmpty() }
        compose.waitForIdle()
        // The last added review must still be shown, so the like did not scroll the list back to
        // the focused review.
        compose.onNodeWithText("读后感第12条").assertIsDisplayed()
    }

    @Test
    fun anAvatarWithoutAnImageIsOneTapTarget() {
        // As a review's author avatar: clickable, shown by its initial while there is no image.
        compose.setContent { NovelTheme { UserAvatar(name = "周墨", modifier = Modifier.clickable {}) } }
        // Exactly one clickable node means the initial shown in place of an image adds no click
        // target of its own.
        compose.onAllNodes(hasClickAction()).assertCountEquals(1)
    }
}
