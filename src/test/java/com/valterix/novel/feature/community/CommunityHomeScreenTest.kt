/*
 * Drives the community screens against StubBackend with the main-thread compose rule. The first
 * test shows a section's latest posts, filters them by a search and opens the match, then checks
 * both callbacks. The second test holds the backend's state lock so that a request stays
 * unanswered, and checks that the profile editor shows its form rather than a not-found message
 * until the answer arrives.
 */
package com.valterix.novel.feature.community

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.valterix.novel.core.data.model.PostListFilter
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.feature.mainThreadComposeRule
import com.valterix.novel.feature.awaitNoText
import com.valterix.novel.feature.awaitText
import com.valterix.novel.feature.shows
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class CommunityHomeScreenTest {
    @get:Rule
    val compose = mainThreadComposeRule()
    private val app = StubApp()

    @After
    fun stop() = app.stop()

    @Test
    fun listsTheSectionsPostsSearchesAndOpensOne() {
        var opened: String? = null
        var entryLabel: String? = null
        val viewModel = CommunityHomeViewModel(app.sources.communityRepository, isDemo = false)
        compose.setContent {
            NovelTheme {
                CommunityHomeScreen(
                    section = CommunitySection.BIANBAI,
                    viewModel = viewModel,
                    onDetailEntrySelected = { entryLabel = it },
                    onOpenPost = { opened = it },
                    onCreatePost = {},
                    communityRefreshToken = 0,
                    moderationRepository = app.sources.moderationRepository,
                    onEditProfile = {},
                    onSwitchCommunity = {},
                )
            }
        }
        // The latest page: the community's pinned post on top, then its posts; none of another section.
        compose.awaitText("今天的更新看了吗")
        compose.onNodeWithText("【公告】变百版块发帖须知").assertExists()
        // A post from another section must not appear in this section's list.
        compose.onNodeWithText("春日婚书完结感想").assertDoesNotExist()

        // The only text field on the screen is the search box, and typing alone filters the list.
        compose.onNode(hasSetTextAction()).performTextInput("第三卷")
        compose.awaitNoText("今天的更新看了吗")
        compose.awaitText("雾港来信第三卷讨论")
        compose.onNodeWithText("雾港来信第三卷讨论").performClick()
        // Opening a post reports 社区 as the entry label.
        assertEquals("社区", entryLabel)
        // The expected id is the single post in the LATEST list after the search, read from the
        // view model's own state.
        assertEquals(viewModel.uiState.list(PostListFilter.LATEST).items.single().postId, opened)
    }

    @Test
    fun theProfileEditorWaitsForTheCommunityInsteadOfCallingItDeleted() {
        // A moderator account, with a password that differs from the default.
        app.signIn("mod@example.com", "admin123")
        // The stand-in answers under its state's lock: held, the community list stays in flight.
        synchronized(app.backend.state) {
            compose.setContent {
                NovelTheme {
                    EditCommunityProfileScreen(
                        "bianbai", app.sources.communityRepository, app.sources.moderationRepository,
                        app.sources.accountRepository, onBack = {}, onSaved = {},
                    )
                }
            }
            compose.awaitText("编辑本版资料")
            // While the answer is held back, the not-found message must not appear.
            assertFalse(compose.shows("找不到这个板块"))
        }
        // Once the lock is released, the answer arrives and the editor's avatar control shows.
        compose.awaitText("点击更换板块头像")
    }
}
