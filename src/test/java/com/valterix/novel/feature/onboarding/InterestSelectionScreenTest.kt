package com.valterix.novel.feature.onboarding

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.valterix.novel.core.di.AppContainer
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.stub.StubBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The first-start choice of a community: descriptions from the stand-in, a pick, then the button. */
@RunWith(RobolectricTestRunner::class)
class InterestSelectionScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private lateinit var backend: StubBackend

    @Before
    fun start() {
        backend = StubBackend.start()
    }

    @After
    fun stop() {
        backend.stop()
    }

    @Test
    fun theButtonEntersThePickedCommunityOnly() {
        val container = AppContainer(ApplicationProvider.getApplicationContext(), backend.baseUrl, useFakeApi = false)
        var picked: CommunitySection? = null
        compose.setContent {
            NovelTheme { InterestSelectionScreen(container.dataSources.communityRepository, onSelect = { picked = it }) }
        }
        compose.waitUntil(20_000) {
            compose.onAllNodes(isRoot()).fetchSemanticsNodes()
            compose.onAllNodes(hasText("变嫁作品的讨论与推荐")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("请先选择一个社区").performScrollTo().performClick()
        assertNull(picked)

        compose.onNodeWithText("变嫁作品的讨论与推荐").performScrollTo().performClick()
        compose.onNodeWithText("进入变嫁社区").performScrollTo().performClick()
        assertEquals(CommunitySection.BIANJIA, picked)
    }
}
