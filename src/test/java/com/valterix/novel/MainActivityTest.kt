package com.valterix.novel

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.valterix.novel.feature.awaitText
import com.valterix.novel.stub.StubBackend
import org.junit.AfterClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app as it starts: MainActivity against the stand-in, pointed at it by novel.baseUrl. */
@RunWith(RobolectricTestRunner::class)
// Tall enough for the community list to show its second post below the header, pins and banner.
@Config(qualifiers = "w400dp-h1200dp")
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstStartPicksACommunityThenListsItsPosts() {
        compose.awaitText("你想从哪个社区开始？")
        compose.onNodeWithText("变嫁作品的讨论与推荐").performScrollTo().performClick()
        compose.onNodeWithText("进入变嫁社区").performScrollTo().performClick()
        compose.awaitText("嫁衣与长剑的设定好有意思")
        compose.onNodeWithText("发现").assertExists()
    }

    companion object {
        private val backend = StubBackend.start().also { System.setProperty("novel.baseUrl", it.baseUrl) }

        @JvmStatic
        @AfterClass
        fun stopBackend() {
            System.clearProperty("novel.baseUrl")
            backend.stop()
        }
    }
}
