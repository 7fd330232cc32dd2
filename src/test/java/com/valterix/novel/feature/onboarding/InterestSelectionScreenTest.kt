/*
 * Checks that the community picker reports a choice only after a community is tapped. Pressing the
 * button with nothing picked leaves onSelect uncalled. After a description is tapped, the
 * relabelled button reports CommunitySection.BIANJIA.
 */
package com.valterix.novel.feature.onboarding

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first-start choice of a community: descriptions from the stand-in, a pick, then the button. */
@RunWith(RobolectricTestRunner::class)
class InterestSelectionScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = StubApp()
    private val container get() = app.container

    @After
    fun stop() {
        app.stop()
    }

    @Test
    fun theButtonEntersThePickedCommunityOnly() {
        var picked: CommunitySection? = null
        compose.setContent {
            NovelTheme { InterestSelectionScreen(container.dataSources.communityRepository, onSelect = { picked = it }) }
        }
        // The descriptions arrive from the community repository asynchronously. The test therefore
        // polls the semantics tree for up to 30 seconds before it touches them.
        compose.waitUntil(30_000) {
            compose.onAllNodes(isRoot()).fetchSemanticsNodes()
            compose.onAllNodes(hasText("变嫁作品的讨论与推荐")).fetchSemanticsNodes().isNotEmpty()
        }
        // With nothing picked, the button shows a prompt label, and clicking it must leave picked
        // null.
        compose.onNodeWithText("请先选择一个社区").performScrollTo().performClick()
        assertNull(picked)

        compose.onNodeWithText("变嫁作品的讨论与推荐").performScrollTo().performClick()
        // Once a community is picked, the button's label names it, so this text only exists after
        // the pick.
        compose.onNodeWithText("进入变嫁社区").performScrollTo().performClick()
        assertEquals(CommunitySection.BIANJIA, picked)
    }
}
