/*
 * Adds four composable destinations to a tab's nested graph. The caller supplies the post, book
 * and booklist routes, plus a DetailDestDeps holding the nav controller, view model and
 * repositories. Each destination reads its ids and options from the back stack entry's arguments,
 * falling back to empty strings. It hands its screen loader lambdas and callbacks built from those
 * deps. The comments route is derived from the book route, and the booklist screen fills the book
 * route's placeholders itself, so both depend on that route using {bookId} and optionally
 * {source}.
 */
package com.valterix.novel.navigation

import android.net.Uri
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.valterix.novel.AppViewModel
import com.valterix.novel.SessionState
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.data.CommunityRepository
import com.valterix.novel.core.data.ModerationRepository
import com.valterix.novel.core.data.PostWriteRepository
import com.valterix.novel.core.data.ShelfRepository
import com.valterix.novel.core.prefs.DraftStore
import com.valterix.novel.feature.booklist.BooklistDetailScreen
import com.valterix.novel.feature.booklist.BooklistRoutes
import com.valterix.novel.feature.detail.BookCommentsScreen
import com.valterix.novel.feature.detail.BookDetailScreen
import com.valterix.novel.feature.detail.BookSearcher
import com.valterix.novel.feature.detail.PostDetailScreen
import com.valterix.novel.feature.detail.ReplyPublishQueue
import kotlinx.coroutines.launch

/** Floors the post detail asks for with the post. */
internal const val DEFAULT_DETAIL_REPLY_PAGE_SIZE = 50

/** What the detail destinations of every tab share: navigation, the app's view model and the data sources. */
class DetailDestDeps(
    val navController: NavHostController,
    val viewModel: AppViewModel,
    val communityRepository: CommunityRepository,
    val searcher: BookSearcher,
    val bookRepository: BookRepository,
    val shelfRepository: ShelfRepository,
    val booklistRepository: BooklistRepository,
    val postWriteRepository: PostWriteRepository,
    val moderationRepository: ModerationRepository,
    val draftStore: DraftStore,
)

/**
 * Registers a tab's post detail, book detail, book comments and booklist detail destinations. The
 * comments route is the book route's path plus `/comments?title=&focus=`, as
 * NotificationRoutes.bookComments builds it.
 */
fun NavGraphBuilder.registerDetailDestinations(
    postDetailRoute: String,
    bookDetailRoute: String,
    deps: DetailDestDeps,
    booklistDetailRoute: String,
) {
    /**
     * Read once here and captured by every destination's callbacks below.
     */
    val navController = deps.navController
    val viewModel = deps.viewModel
    /**
     * Only postId has no default, so the caller's route must carry it; the other arguments may be
     * left out and arrive as empty strings.
     */
    composable(
        route = postDetailRoute,
        arguments = listOf(
            navArgument("postId") { type = NavType.StringType },
            navArgument("source") { type = NavType.StringType; defaultValue = "" },
            navArgument("focus") { type = NavType.StringType; defaultValue = "" },
            navArgument("focusFloor") { type = NavType.StringType; defaultValue = "" },
        ),
    ) { entry ->
        val postId = entry.arguments?.getString("postId").orEmpty()
        // Keyed on postId, so the dispose action from CloseDetailOnDispose runs when this
        // destination leaves composition and whenever the post id changes.
        DisposableEffect(postId) { CloseDetailOnDispose(viewModel) }
        // Each like or unlike bumps this, and the post reloads with the new counts.
        val likeReloadToken = remember(postId) { mutableStateOf(0) }
        // Tied to this destination's composition: a like request still running when the screen
        // leaves is cancelled with it.
        val scope = rememberCoroutineScope()
        // Collects the shared reply queue's results while this destination is composed, restarting
        // only when it re-enters composition.
        LaunchedEffect(Unit) { ReplyPublishQueue.shared.results.collect(ReplyPublishCollector(viewModel)) }
        val repository = deps.communityRepository
        // A blank focus becomes null, and focusFloor goes through toIntOrNull, so "12" gives floor
        // 12 while an empty or non-numeric value gives null. The refresh and content loaders both
        // ask for DEFAULT_DETAIL_REPLY_PAGE_SIZE floors.
        PostDetailScreen(
            postId = postId,
            onBack = { PostDetailNavigateBack(navController).run() },
            focusReplyId = entry.arguments?.getString("focus")?.takeIf { it.isNotBlank() },
            focusFloorNo = entry.arguments?.getString("focusFloor")?.toIntOrNull(),
            postLoader = { id -> loadPostDetailHeader(id, repository) },
            refreshLoader = { id -> fetchPostDetailContent(id, repository, DEFAULT_DETAIL_REPLY_PAGE_SIZE) },
            contentLoader = { id -> loadPostDetailContent(id, repository, DEFAULT_DETAIL_REPLY_PAGE_SIZE) },
            reloadToken = likeReloadToken.value,
            onToggleLike = { liked, targetType, targetId ->
                scope.launch { toggleLike(liked, repository, postId, targetType, targetId, likeReloadToken) }
            },
            booklistCardsLoader = { id -> loadFloorBooklistCards(id, deps.booklistRepository) },
            communitiesLoader = { listCommunityOptions(repository) },
            postWriteRepository = deps.postWriteRepository,
            moderationRepository = deps.moderationRepository,
            booklistRepository = deps.booklistRepository,
            bookSearcher = deps.searcher,
            reportSubmitter = PostReportSubmitter(deps.postWriteRepository),
            draftStore = deps.draftStore,
            onOpenBooklist = { booklistId -> navController.navigate(BooklistRoutes.detail(booklistId, source = "post")) },
            onMessage = PostDetailShowMessage(viewModel),
        )
    }

    /**
     * The URL from onOpenComments must match the comments pattern registered next.
     * bookCommentsRouteOf keeps them aligned by cutting the query off the same book route.
     */
    composable(
        route = bookDetailRoute,
        arguments = listOf(
            navArgument("bookId") { type = NavType.StringType },
            navArgument("source") { type = NavType.StringType; defaultValue = "" },
        ),
    ) { entry ->
        val bookId = entry.arguments?.getString("bookId").orEmpty()
        // Same dispose pattern as the post detail, keyed on bookId.
        DisposableEffect(bookId) { CloseDetailOnDispose(viewModel) }
        // isLoggedIn is re-read from sessionState on each recomposition; onGoLogin navigates to
        // the literal profile/auth route.
        BookDetailScreen(
            bookId = bookId,
            bookRepository = deps.bookRepository,
            shelfRepository = deps.shelfRepository,
            booklistRepository = deps.booklistRepository,
            onBack = { BookDetailNavigateBack(navController).run() },
            onOpenComments = { title -> navController.navigate(bookCommentsRouteOf(bookDetailRoute, bookId, title)) },
            isLoggedIn = viewModel.sessionState is SessionState.LoggedIn,
            onGoLogin = { navController.navigate("profile/auth") },
        )
    }

    /**
     * Keeps the book route's path and swaps its query: a/{bookId}?source={source} registers
     * a/{bookId}/comments?title={title}&focus={focus}. bookCommentsRouteOf fills id and title
     * encoded and leaves focus empty, so opening from book detail focuses no comment.
     */
    composable(
        route = bookDetailRoute.substringBefore("?") + "/comments?title={title}&focus={focus}",
        arguments = listOf(
            navArgument("bookId") { type = NavType.StringType },
            navArgument("title") { type = NavType.StringType; defaultValue = "" },
            navArgument("focus") { type = NavType.StringType; defaultValue = "" },
        ),
    ) { entry ->
        val postWriteRepository = deps.postWriteRepository
        // Remembered per repository instance, so recompositions reuse one uploader.
        BookCommentsScreen(
            bookId = entry.arguments?.getString("bookId").orEmpty(),
            bookTitle = entry.arguments?.getString("title").orEmpty(),
            bookRepository = deps.bookRepository,
            onBack = { BookCommentsNavigateBack(navController).run() },
            isLoggedIn = viewModel.sessionState is SessionState.LoggedIn,
            onGoLogin = { navController.navigate("profile/auth") },
            imageUploader = remember(postWriteRepository) { PostWriteImageUploader(postWriteRepository) },
            onMessage = BookCommentsShowMessage(viewModel),
            focusCommentId = entry.arguments?.getString("focus")?.takeIf { it.isNotBlank() },
        )
    }

    /**
     * Unlike the other ids, booklistId has a default. onOpenBook fills the book route directly:
     * for a/{bookId}?source={source} and id "x y" it gives a/x%20y?source=booklist. myPublicId is
     * null unless the session is logged in.
     */
    composable(
        route = booklistDetailRoute,
        arguments = listOf(
            navArgument("booklistId") { type = NavType.StringType; defaultValue = "" },
            navArgument("source") { type = NavType.StringType; defaultValue = "" },
        ),
    ) { entry ->
        BooklistDetailScreen(
            booklistId = entry.arguments?.getString("booklistId").orEmpty(),
            source = entry.arguments?.getString("source").orEmpty(),
            booklistRepository = deps.booklistRepository,
            onBack = { BooklistDetailNavigateBack(navController).run() },
            onOpenBook = { bookId ->
                navController.navigate(
                    bookDetailRoute.replace("{bookId}", Uri.encode(bookId)).replace("{source}", "booklist"),
                )
            },
            myPublicId = (viewModel.sessionState as? SessionState.LoggedIn)?.me?.publicId,
        )
    }
}

/** The comments route of the book [bookId] under the tab of [bookDetailRoute]. */
private fun bookCommentsRouteOf(bookDetailRoute: String, bookId: String, title: String): String =
    bookDetailRoute.substringBefore("?").replace("{bookId}", Uri.encode(bookId)) + "/comments?title=${Uri.encode(title)}&focus="
