/*
 * Mounts postEditorDestination in a NavHost beside the community home screen and checks the whole
 * publish round trip. The test navigates to the editor for a section, fills the title and body,
 * and publishes. It then expects the editor to close and the home to show the new post. It also
 * checks that communityRefreshToken reads 1, that the post heads the repository's first page, and
 * that the section's draft is gone.
 */
package com.valterix.novel.navigation

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.valterix.novel.AppViewModel
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.prefs.DataStoreSectionPreferenceStore
import com.valterix.novel.core.prefs.DataStoreThemePreferenceStore
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.mainThreadComposeRule
import com.valterix.novel.feature.awaitNoText
import com.valterix.novel.feature.awaitText
import com.valterix.novel.feature.community.CommunityHomeScreen
import com.valterix.novel.feature.community.CommunityHomeViewModel
import com.valterix.novel.feature.editor.PostEditorRoutes
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PostEditorDestinationTest {
    @get:Rule
    val compose = mainThreadComposeRule()
    private val app = StubApp()

    @After
    fun stop() = app.stop()

    @Test
    fun aPublishedPostLandsInItsCommunityAndTheEditorCloses() {
        app.signIn("lin@example.com")
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val viewModel = AppViewModel(
            DataStoreSectionPreferenceStore(context), "guest", DataStoreThemePreferenceStore(context),
            app.sources.notificationRepository, app.container.sessionStore,
            app.sources.accountRepository, app.container.authRepository,
        )
        val home = CommunityHomeViewModel(app.sources.communityRepository, isDemo = false)
        // lateinit because the controller is only created inside setContent. The test uses it
        // after composition has run.
        lateinit var navController: NavHostController
        compose.setContent {
            navController = rememberNavController()
            NovelTheme {
                NavHost(navController, startDestination = "start") {
                    composable("start") {
                        CommunityHomeScreen(
                            CommunitySection.BIANJIA, home, {}, {}, {}, viewModel.communityRefreshToken,
                            app.sources.moderationRepository, {}, {},
                        )
                    }
                    // Registers the destination under test with the same view model and sources
                    // that the home screen reads from, so a publish there is visible on the home.
                    postEditorDestination(navController, viewModel, app.sources, bookSearcherOf(app.sources.bookRepository))
                }
            }
        }
        // Waits for an existing post, so the home has loaded before the editor is pushed over it.
        compose.awaitText("春日婚书完结感想")
        // Navigation is run on the UI thread. The route for the editor comes from
        // PostEditorRoutes.of, with the section given as 变嫁.
        compose.runOnUiThread { navController.navigate(PostEditorRoutes.of("变嫁")) }
        compose.awaitText("发布新帖 · 变嫁")
        // The first two editable text nodes are taken as the title and the body, in that order.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("新人报到：求变嫁书单")
        fields[1].performTextInput("刚入坑，求推荐几本变嫁。")
        // The first node whose whole text is 发布 is clicked as the publish button. The heading does
        // not match, because matching is exact.
        compose.onAllNodesWithText("发布")[0].performClick()

        // Back on the community home, which reloads for the refresh the publish asked for. The editor
        // goes first: until then its own title field shows the title too.
        compose.awaitNoText("发布新帖 · 变嫁")
        compose.awaitText("新人报到：求变嫁书单")
        // One publish must leave the token at 1, so the editor asks for exactly one refresh.
        assertEquals(1, viewModel.communityRefreshToken)
        // The repository's first page for bianjia must put the new post first.
        val posts = runBlocking { app.sources.communityRepository.getPosts("bianjia", 0, null) as ApiResult.Success }
        assertEquals("新人报到：求变嫁书单", posts.data.items.first().title)
        // The draft saved under post:BIANJIA must be removed once the post is published.
        assertNull(runBlocking { app.sources.draftStore.read("post:BIANJIA") })
    }
}
