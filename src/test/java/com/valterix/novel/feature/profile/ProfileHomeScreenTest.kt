/*
 * Builds an AppViewModel by hand over StubApp's repositories and the DataStore preference stores,
 * renders ProfileHomeScreen from its state, and routes the exercised callbacks to it. The test
 * checks the signed-in header at Lv.3 with 120 points. It then checks that the daily check-in
 * raises the points to 130 and that a gift code raises them to 180.
 */
package com.valterix.novel.feature.profile

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.valterix.novel.AppViewModel
import com.valterix.novel.core.prefs.DataStoreSectionPreferenceStore
import com.valterix.novel.core.prefs.DataStoreThemePreferenceStore
import com.valterix.novel.core.prefs.sectionDataStore
import com.valterix.novel.core.prefs.themeDataStore
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.settle
import com.valterix.novel.feature.shows
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile home against the stand-in: the signed-in user, the daily check-in and a gift code. */
@RunWith(RobolectricTestRunner::class)
class ProfileHomeScreenTest {
    @get:Rule
    val compose = createComposeRule()

    private val app = StubApp()
    private val container get() = app.container

    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Clears both preference DataStores after each test, so theme and section values written here
     * do not carry into other tests.
     */
    @After
    fun stop() {
        app.stop()
        runBlocking {
            context.themeDataStore.edit { it.clear() }
            context.sectionDataStore.edit { it.clear() }
        }
    }

    @Test
    fun showsTheUserThenChecksInAndRedeemsAGiftCode() {
        // Signs in by nickname and password before the view model exists, so its first session
        // load sees this user.
        runBlocking { container.authRepository.loginByPassword("林小鹿", "reader123") }
        // The view model shares the container's session store and repositories, so the screen's
        // redeem calls and the view model's reloads hit the same data.
        val vm = AppViewModel(
            DataStoreSectionPreferenceStore(context),
            "guest",
            DataStoreThemePreferenceStore(context),
            container.dataSources.notificationRepository,
            container.sessionStore,
            container.dataSources.accountRepository,
            container.authRepository,
        )
        // Makes the view model load the signed-in session before the screen is composed from
        // sessionState.
        vm.onSessionChanged()
        compose.setContent {
            NovelTheme {
                // Navigation callbacks are no-ops. onCoinsChanged reloads the session, and that
                // reload is how redeemed points reach the header.
                ProfileHomeScreen(
                    sessionState = vm.sessionState,
                    onOpenAuth = {},
                    onLogout = { vm.logout() },
                    onCheckin = { vm.checkin() },
                    onOpenLedger = {},
                    onOpenSubmissions = {},
                    onOpenAchievements = {},
                    onOpenPersonalProfile = {},
                    onOpenUserHistory = {},
                    onOpenMyBooklists = {},
                    onOpenAbout = {},
                    cdkRedeemRepository = container.dataSources.accountRepository,
                    onCoinsChanged = { vm.onSessionChanged() },
                    checkingIn = vm.checkingIn,
                    checkinMessage = vm.checkinMessage,
                    onConsumeCheckinMessage = { vm.consumeCheckinMessage() },
                    refreshingMe = vm.refreshingMe,
                    refreshMeMessage = vm.refreshMeMessage,
                    onRefreshMe = { vm.refreshMe() },
                    onRefreshMeByRuntimeIdentity = { vm.refreshMe(useRuntimePublicIdOnly = true) },
                    onConsumeRefreshMeMessage = { vm.consumeRefreshMeMessage() },
                )
            }
        }
        // Level 3 with 120 points is the starting state this test expects for the account.
        compose.settle { compose.shows("林小鹿") && compose.shows("Lv.3 · 积分 120") }

        compose.onNodeWithText("每日签到").performClick()
        // One check-in adds 10 points, taking 120 to 130, and the button switches to its
        // checked-in label.
        compose.settle { compose.shows("今日已签到") && compose.shows("Lv.3 · 积分 130") }

        compose.onNodeWithText("兑换码").performScrollTo().performClick()
        compose.onNodeWithText("输入兑换码").performTextInput("WELCOME2025")
        // hasText matches the whole text by default, so the 兑换码 row is skipped, and hasClickAction
        // limits the match to a clickable node.
        compose.onNode(hasText("兑换") and hasClickAction()).performClick()
        // The code is worth 50 points here: 130 plus 50 gives 180, shown after onCoinsChanged
        // reloads the session.
        compose.settle { compose.shows("Lv.3 · 积分 180") }
    }
}
