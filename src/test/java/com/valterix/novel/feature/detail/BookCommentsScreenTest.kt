package com.valterix.novel.feature.detail

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.awaitText
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The book comments route against the stand-in, signed in as 林小鹿 (u1). */
@RunWith(RobolectricTestRunner::class)
class BookCommentsScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = StubApp().apply { signIn("lin@example.com") }

    @After
    fun tearDown() = app.stop()

    @Test
    fun likesACommentAndPublishesANewOne() {
        compose.openDetailRoute(app, "community/book/b1/comments?title=${Uri.encode("雾港来信")}&focus=")
        compose.awaitText("书评 · 雾港来信")
        compose.awaitText("文笔细腻，雾港的氛围写得很好。")

        // Liked by two readers; our like makes three, as the server counts it.
        compose.onNode(hasClickAction() and hasText("2")).performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasClickAction() and hasText("3")).fetchSemanticsNodes().isNotEmpty() }
        val liked = app.backend.state.comments.values.first { it.content == "文笔细腻，雾港的氛围写得很好。" }
        compose.waitUntil(30_000) { "u1" in liked.likes }

        compose.onNodeWithText("写书评…").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasSetTextAction()).performTextInput("第二遍看还是很感动")
        compose.onNodeWithText("发布").performSemanticsAction(SemanticsActions.OnClick)
        // The feed reloads with the new review on top; the list keeps its place, so it is scrolled to.
        compose.waitUntil(30_000) { app.backend.state.comments.values.any { it.content == "第二遍看还是很感动" } }
        compose.awaitInList("第二遍看还是很感动")
    }
}
