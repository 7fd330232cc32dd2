/*
 * Test helpers shared by the detail-screen tests. One mounts the app's detail destinations in a
 * real NavHost and navigates to a given route; the other polls a lazy list until it can scroll to
 * a text. openDetailRoute builds an AppViewModel from DataStore-backed preference stores and the
 * StubApp's repositories, and restores its session before anything is composed. It then hands the
 * view model and repositories to registerDetailDestinations. Because the start destination
 * navigates on its first composition, a test sees the requested route without a separate
 * navigation step.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import com.valterix.novel.AppViewModel
import com.valterix.novel.core.prefs.DataStoreSectionPreferenceStore
import com.valterix.novel.core.prefs.DataStoreThemePreferenceStore
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.StubApp
import com.valterix.novel.navigation.DetailDestDeps
import com.valterix.novel.navigation.bookSearcherOf
import com.valterix.novel.navigation.registerDetailDestinations
import kotlinx.coroutines.runBlocking

/** Opens [route] in the community tab's detail destinations, as the app's navigation host registers them. */
internal fun ComposeContentTestRule.openDetailRoute(app: StubApp, route: String) {
    val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    val viewModel = AppViewModel(
        DataStoreSectionPreferenceStore(context),
        "guest",
        DataStoreThemePreferenceStore(context),
        app.sources.notificationRepository,
        app.container.sessionStore,
        app.sources.accountRepository,
        app.container.authRepository,
    )
    // Restoring the session before setContent means the first composition of a detail screen
    // already sees the signed-in account; runBlocking waits for the restore to finish.
    runBlocking { viewModel.restoreSession() }
    setContent {
        NovelTheme {
            val navController = rememberNavController()
            // remember keeps one DetailDestDeps across recompositions, so the destinations are not
            // handed new dependencies each time the host recomposes.
            val deps = remember {
                DetailDestDeps(
                    navController = navController,
                    viewModel = viewModel,
                    communityRepository = app.sources.communityRepository,
                    searcher = bookSearcherOf(app.sources.bookRepository),
                    bookRepository = app.sources.bookRepository,
                    shelfRepository = app.sources.shelfRepository,
                    booklistRepository = app.sources.booklistRepository,
                    postWriteRepository = app.sources.postWriteRepository,
                    moderationRepository = app.sources.moderationRepository,
                    draftStore = app.sources.draftStore,
                )
            }
            NavHost(navController, startDestination = "start") {
                // LaunchedEffect(Unit) runs once, when start is first composed, and navigates to
                // the requested route from an effect rather than from the composition body.
                composable("start") { LaunchedEffect(Unit) { navController.navigate(route) } }
                // These patterns must match the route strings the tests build, for example the
                // post route with its source, focus and focusFloor parameters; otherwise
                // navigation finds no destination.
                registerDetailDestinations(
                    postDetailRoute = "community/post/{postId}?source={source}&focus={focus}&focusFloor={focusFloor}",
                    bookDetailRoute = "community/book/{bookId}?source={source}",
                    deps = deps,
                    "booklist/detail?booklistId={booklistId}&source={source}",
                )
            }
        }
    }
}

/** Waits until the screen's list can scroll [text] into view (a lazy list composes only what it shows). */
internal fun ComposeContentTestRule.awaitInList(text: String, substring: Boolean = false) = waitUntil(30_000) {
    // runCatching turns a failed scroll into false (no scrollable node yet, or the text not yet
    // composed), so waitUntil retries until it succeeds or 30 seconds pass; only the first
    // scrollable node is tried.
    runCatching {
        onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = substring))
    }.isSuccess
}
