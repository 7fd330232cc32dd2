package com.valterix.novel

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.prefs.DataStoreSectionPreferenceStore
import com.valterix.novel.core.prefs.DataStoreThemePreferenceStore
import com.valterix.novel.core.prefs.sectionDataStore
import com.valterix.novel.core.prefs.themeDataStore
import com.valterix.novel.feature.awaitNoText
import com.valterix.novel.feature.awaitText
import com.valterix.novel.feature.settle
import com.valterix.novel.stub.StubBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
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
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val backend = StubBackend.start().also { System.setProperty("novel.baseUrl", it.baseUrl) }

    @After
    fun stop() = runBlocking<Unit> {
        System.clearProperty("novel.baseUrl")
        backend.stop()
        context.sectionDataStore.edit { it.clear() }
        context.themeDataStore.edit { it.clear() }
    }

    @Test
    fun firstStartPicksACommunityThenListsItsPosts() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.awaitText("你想从哪个社区开始？")
        compose.onNodeWithText("变嫁作品的讨论与推荐").performScrollTo().performClick()
        compose.onNodeWithText("进入变嫁社区").performScrollTo().performClick()
        compose.awaitText("嫁衣与长剑的设定好有意思")
        compose.onNodeWithText("发现").assertExists()
    }

    @Test
    // A phone's size, where the community switch sheet is drawn.
    @Config(qualifiers = "w360dp-h800dp")
    fun savedCommunityOpensAtOnceThenSwitchesThemeAndChecksForUpdates() {
        runBlocking { DataStoreSectionPreferenceStore(context).writeSection(CommunitySection.BIANJIA) }
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("你想从哪个社区开始？").assertDoesNotExist()
        compose.awaitText("春日婚书完结感想")

        compose.onNodeWithContentDescription("切换社区").performClick()
        compose.awaitText("变单社区")
        compose.onNodeWithText("变单社区").performClick()
        compose.awaitText("独行者的地图更新到第十卷了")

        compose.onNodeWithText("我的").performClick()
        compose.onNodeWithText("深色模式").performScrollTo().performClick()
        compose.awaitText("浅色模式")
        compose.settle { DataStoreThemePreferenceStore(context).readDarkTheme() == true }

        // About: the start's silent check has found the stand-in's version; a manual check runs again.
        compose.onNodeWithText("关于").performScrollTo().performClick()
        compose.awaitText("1.3.0")
        // The stand-in answers under its state's lock: held, the check stays in flight.
        synchronized(backend.state) {
            compose.onNodeWithText("检查更新").performClick()
            compose.awaitText("检查中…")
        }
        compose.awaitNoText("检查中…")
        compose.onNodeWithText("1.3.0").assertExists()
    }
}
