/*
 * Tests the pending classification list and its card. The first test drives the list screen
 * through a PendingClassificationViewModel built on the StubApp's classification repository. It
 * checks the existing vote, that tapping a title reports the book id, that a changed vote with a
 * reason replaces the old one, and that the reason shows among the opinions. The second test
 * renders the card with native graphics, draws the view to a bitmap and looks for the theme's
 * dividerStrong colour along the card's top edge.
 */
package com.valterix.novel.feature.library

import android.view.View
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.core.view.drawToBitmap
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.valterix.novel.core.ui.components.PendingClassificationCard
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.mainThreadComposeRule
import com.valterix.novel.feature.awaitText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
// No screen-size qualifier: with one, a text field in a dialog keeps Robolectric from idling
// (robolectric/robolectric#8460).
class PendingClassificationListScreenTest {
    @get:Rule
    val compose = mainThreadComposeRule()
    private val app = StubApp()

    @After
    fun stop() = app.stop()

    @Test
    fun voteIsChangedWithAReasonThatTheOpinionsShow() {
        app.signIn("lin@example.com")
        var opened: String? = null
        // Built outside setContent, so a single instance serves the whole test across
        // recompositions.
        val viewModel = PendingClassificationViewModel(app.sources.classificationRepository)
        compose.setContent {
            NovelTheme {
                PendingClassificationListScreen(viewModel = viewModel, onBack = {}, onOpenBook = { opened = it })
            }
        }
        compose.awaitText("午后的猫与魔法")
        // The signed-in account already has a 变百 vote on this book before the test acts.
        compose.onNodeWithText("你投了「变百」").assertExists()
        compose.onNodeWithText("午后的猫与魔法").performClick()
        assertEquals("b7", opened)

        compose.onNodeWithText("改投").performClick()
        compose.onNodeWithText("变单").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("主角一路独行")
        compose.onNodeWithText("提交").performClick()
        compose.awaitText("你投了「变单」")

        compose.onNodeWithText("看看大家的判断").performClick()
        // The opinion line joins the genre and the reason, which shows the new vote was stored
        // together with its reason.
        compose.awaitText("「变单」主角一路独行")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theCardsDashedBorderShowsOverItsFill() {
        var border = Color.Unspecified
        lateinit var view: View
        compose.setContent {
            view = LocalView.current
            NovelTheme {
                // Reads the border colour from inside NovelTheme, where the extended palette is
                // provided.
                border = NovelTheme.extended.dividerStrong
                PendingClassificationCard(title = "午后的猫与魔法", author = "作者", onClick = {}, modifier = Modifier.testTag("card"))
            }
        }
        val card = compose.onNodeWithTag("card").fetchSemanticsNode().boundsInRoot
        // The view is drawn on the UI thread, where view drawing has to run.
        val image = compose.runOnUiThread { view.drawToBitmap() }
        // Along the straight top edge, past the rounded corners, the dashes are drawn in the border colour.
        val near = { pixel: Int -> Color(pixel).let { abs(it.red - border.red) + abs(it.green - border.green) + abs(it.blue - border.blue) < 0.05f } }
        // Scans the top row from 24 px inside each side; one pixel in the border colour is enough,
        // since dashes leave gaps in the row.
        assertTrue((card.left.toInt() + 24 until card.right.toInt() - 24).any { near(image.getPixel(it, card.top.toInt())) })
    }
}
