/*
 * Builds the app's root navigation graph: one nested graph per main tab (community, discover,
 * bookshelf, notification, profile), each with its home screen, its own copy of the post, book and
 * booklist detail routes, and extra screens. Repositories from AppDataSources, the shared
 * AppViewModel and the NavHostController are threaded into each destination's callbacks, which
 * usually call a view-model method before or after navigating. Two callbacks, for opening a user
 * profile and a book, are published through CompositionLocals so any screen in the tree can use
 * them. Screens that need a logged-in user or a current community section pop themselves when that
 * state is missing.
 */
package com.valterix.novel.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.navArgument
import com.valterix.novel.AppViewModel
import com.valterix.novel.SessionState
import com.valterix.novel.core.data.AppDataSources
import com.valterix.novel.core.data.remote.AuthRepository
import com.valterix.novel.core.metrics.InstallReporter
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.prefs.DataStoreDiscoverPreferenceStore
import com.valterix.novel.core.prefs.LibraryPreferenceStore
import com.valterix.novel.core.update.ApkInstaller
import com.valterix.novel.core.update.UpdateCenter
import com.valterix.novel.feature.booklist.BooklistRoutes
import com.valterix.novel.feature.booklist.booklistListDestination
import com.valterix.novel.feature.bookshelf.BookshelfHomeScreen
import com.valterix.novel.feature.bookshelf.BookshelfRoutes
import com.valterix.novel.feature.community.CommunityHomeScreen
import com.valterix.novel.feature.community.CommunityRoutes
import com.valterix.novel.feature.discover.DiscoverHomeScreen
import com.valterix.novel.feature.discover.DiscoverRoutes
import com.valterix.novel.feature.editor.PostEditorRoutes
import com.valterix.novel.feature.notification.NotificationHomeScreen
import com.valterix.novel.feature.notification.NotificationRoutes
import com.valterix.novel.feature.profile.PointsLedgerScreen
import com.valterix.novel.feature.profile.ProfileDetailRoutes
import com.valterix.novel.feature.profile.ProfileHomeScreen
import com.valterix.novel.feature.profile.PublicProfileRoutes
import com.valterix.novel.feature.profile.PublicProfileScreen
import kotlinx.coroutines.launch

internal const val BOOK_SEARCH_LIMIT = 50

/**
 * Composable root of all in-app navigation; it must be composed with the same navController that
 * tab bars and other callers use, since every route here is registered on that controller.
 * installReporter defaults to null and is not read in this function. onSwitchCommunity is only
 * forwarded to the community home screen. The outer Modifier applies to the NavHost itself, not to
 * any destination.
 */
@Composable
fun AppNavHost(
    navController: NavHostController,
    viewModel: AppViewModel,
    dataSources: AppDataSources,
    authRepository: AuthRepository,
    libraryPreferenceStore: LibraryPreferenceStore,
    updateCenter: UpdateCenter,
    apkInstaller: ApkInstaller,
    installReporter: InstallReporter? = null,
    onSwitchCommunity: () -> Unit,
    modifier: Modifier = Modifier
) {
    // uiState is read once per composition of AppNavHost; the destination lambdas below close over
    // this value and read currentSection from it when they run.
    val uiState = viewModel.uiState
    val communityRepository = dataSources.communityRepository
    // One searcher is built from the book repository on each composition of AppNavHost and shared
    // by the detail destinations and the post editor.
    val searcher = bookSearcherOf(dataSources.bookRepository)

    val scope = rememberCoroutineScope()

    // One dependency bundle for the post, book and booklist detail screens; the same instance is
    // handed to every tab's registerDetailDestinations call, so all tabs' detail screens use the
    // same repositories, draft store and view model.
    val detailDestinationDeps = DetailDestDeps(
        navController = navController,
        viewModel = viewModel,
        communityRepository = communityRepository,
        searcher = searcher,
        bookRepository = dataSources.bookRepository,
        shelfRepository = dataSources.shelfRepository,
        booklistRepository = dataSources.booklistRepository,
        postWriteRepository = dataSources.postWriteRepository,
        moderationRepository = dataSources.moderationRepository,
        draftStore = dataSources.draftStore
    )

    // 打开用户主页 / 书籍详情的回调通过 CompositionLocal 暴露给整个导航子树。
    val openUserProfileLambda: (String) -> Unit = remember(navController) {
        { publicId: String ->
            if (publicId.isNotBlank()) {
                // remember keyed on navController keeps the same lambda instance across
                // recompositions, so readers of LocalOpenUserProfile get a stable value. A blank
                // or whitespace-only id such as "  " returns without navigating; "abc" navigates
                // to PublicProfileRoutes.of("abc").
                navController.navigate(PublicProfileRoutes.of(publicId))
            }
            // 为空时静默丢弃。
        }
    }
    // Same pattern for books: blank ids are ignored, and every caller, whatever tab it sits in,
    // opens CommunityRoutes.bookDetail with source "post".
    val openBookLambda: (String) -> Unit = remember(navController) {
        { bookId: String ->
            if (bookId.isNotBlank()) {
                navController.navigate(
                    CommunityRoutes.bookDetail(bookId, source = "post")
                )
            }
        }
    }
    // The provider wraps the whole NavHost so every destination composed below it can read both
    // callbacks without them being passed as parameters.
    CompositionLocalProvider(
        com.valterix.novel.core.ui.components.LocalOpenUserProfile provides openUserProfileLambda,
        com.valterix.novel.core.ui.components.LocalOpenBook provides openBookLambda
    ) {
        // The app starts inside the community tab graph; each tab graph below is keyed by its
        // MainTab.graphRoute and opens at its own home route.
        NavHost(
            navController = navController,
            startDestination = MainTab.COMMUNITY.graphRoute,
            modifier = modifier
        ) {
        // ── Community tab ──────────────────────────────────────
        navigation(
            startDestination = "community/home",
            route = MainTab.COMMUNITY.graphRoute
        ) {
            composable("community/home") {
                // viewModel() scopes this instance to the community/home back stack entry, so the
                // initializer runs only when no instance exists yet for that entry;
                // communityRepository and the isDemo() result are fixed at that first creation.
                val communityHomeViewModel: com.valterix.novel.feature.community.CommunityHomeViewModel = viewModel(
                    factory = viewModelFactory {
                        initializer {
                            com.valterix.novel.feature.community.CommunityHomeViewModel(
                                repository = communityRepository,
                                isDemo = dataSources.isDemo()
                            )
                        }
                    }
                )
                // The view model is obtained before this check, so it stays tied to the entry even
                // while no section is selected; with a null currentSection the home route renders
                // nothing.
                val section = uiState.currentSection ?: return@composable
                // Opening a post first records the detail entry in the view model with label "社区"
                // and then navigates with that same label as source. Creating a post does nothing
                // while no section is set; water is true only for CommunitySection.SHUIQU.
                CommunityHomeScreen(
                    section = section,
                    viewModel = communityHomeViewModel,
                    onDetailEntrySelected = viewModel::onDetailEntrySelected,
                    onOpenPost = { postId ->
                        viewModel.openDetail("社区", uiState.currentSection)
                        navController.navigate(CommunityRoutes.postDetail(postId, "社区"))
                    },
                    onCreatePost = {
                        uiState.currentSection?.let { currentSection ->
                            navController.navigate(
                                PostEditorRoutes.of(
                                    sectionLabel = currentSection.label,
                                    mode = "post",
                                    water = currentSection == CommunitySection.SHUIQU
                                )
                            )
                        }
                    },
                    communityRefreshToken = viewModel.communityRefreshToken,
                    moderationRepository = dataSources.moderationRepository,
                    onEditProfile = {
                        navController.navigate("community/edit-profile")
                    },
                    onSwitchCommunity = onSwitchCommunity,
                )
            }
            // Profile editing needs a community section; the null branch renders nothing and pops
            // the back stack.
            composable("community/edit-profile") {
                val section = uiState.currentSection
                if (section == null) {
                    // The pop runs inside LaunchedEffect rather than directly in composition, so
                    // it happens after this frame is committed; the Unit key makes it run once per
                    // time this route enters composition.
                    LaunchedEffect(Unit) { navController.popBackStack() }
                    return@composable
                }
                com.valterix.novel.feature.community.EditCommunityProfileScreen(
                    communityId = com.valterix.novel.core.data.remote.toWireCommunityId(section),
                    communityRepository = communityRepository,
                    moderationRepository = dataSources.moderationRepository,
                    accountRepository = dataSources.accountRepository,
                    onBack = { navController.popBackStack() },
                    onSaved = { viewModel.requestCommunityRefresh() }
                )
            }
            // Each tab registers its own prefixed post and book detail routes, so a detail opened
            // from a tab is pushed within that tab's graph. postId and bookId are path segments;
            // source, focus and focusFloor are query parameters. The booklist detail pattern is
            // passed positionally and is the same string in every tab.
            registerDetailDestinations(
                postDetailRoute = "community/post/{postId}?source={source}&focus={focus}&focusFloor={focusFloor}",
                bookDetailRoute = "community/book/{bookId}?source={source}",
                deps = detailDestinationDeps,
                "booklist/detail?booklistId={booklistId}&source={source}"
            )
            // The post editor route is registered only inside the community graph and reuses the
            // searcher built above.
            postEditorDestination(navController, viewModel, dataSources, searcher)
        }

        // ── Discover tab ───────────────────────────────────────
        navigation(
            startDestination = "discover/home",
            route = MainTab.DISCOVER.graphRoute
        ) {
            composable("discover/home") {
                val context = androidx.compose.ui.platform.LocalContext.current
                // remember keeps one preference store for as long as this destination stays
                // composed; without it a new DataStore-backed store would be created on every
                // recomposition.
                val discoveryPreferenceStore =
                    remember { DataStoreDiscoverPreferenceStore(context) }
                // Ranking items call openDetail with their board label ("小说榜" or "帖子热榜") before
                // navigating and reuse that label as the route source. Popular booklists navigate
                // directly with source "booklist_rank" and skip openDetail. Genre and period
                // changes go through handler objects that wrap the view model.
                DiscoverHomeScreen(
                    discoverySession = uiState.discoverySession,
                    rankingRepository = dataSources.rankingRepository,
                    bookRepository = dataSources.bookRepository,
                    booklistRepository = dataSources.booklistRepository,
                    onOpenPopularBooklist = { booklistId ->
                        navController.navigate(BooklistRoutes.detail(booklistId = booklistId, source = "booklist_rank"))
                    },
                    onDiscoverPinnedChanged = viewModel::onDiscoverPinnedChanged,
                    onDiscoverModeChanged = viewModel::onDiscoverModeChanged,
                    onRefreshBoard = viewModel::refreshBoard,
                    onRefreshTimeline = viewModel::refreshTimeline,
                    discoverPreferenceStore = discoveryPreferenceStore,
                    onOpenBookRankItem = { bookId ->
                        viewModel.openDetail("小说榜", uiState.currentSection)
                        navController.navigate(DiscoverRoutes.bookDetail(bookId, "小说榜"))
                    },
                    onOpenHotPostItem = { postId ->
                        viewModel.openDetail("帖子热榜", uiState.currentSection)
                        navController.navigate(DiscoverRoutes.postDetail(postId, "帖子热榜"))
                    },
                    onGenreToggle = DiscoveryGenreToggleHandler(viewModel),
                    onGenreAll = DiscoveryGenreAllHandler(viewModel),
                    onPeriodChange = DiscoveryPeriodHandler(viewModel)
                )
            }
            registerDetailDestinations(
                postDetailRoute = "discover/post/{postId}?source={source}&focus={focus}&focusFloor={focusFloor}",
                bookDetailRoute = "discover/book/{bookId}?source={source}",
                deps = detailDestinationDeps,
                "booklist/detail?booklistId={booklistId}&source={source}"
            )
        }

        // ── Bookshelf tab ──────────────────────────────────────
        navigation(
            startDestination = "bookshelf/home",
            route = MainTab.BOOKSHELF.graphRoute
        ) {
            composable("bookshelf/home") {
                // Opening a book records the detail entry with label "书库" and uses that label as
                // source. Adding an external book and opening pending classification navigate to
                // routes under "library/", not "bookshelf/".
                BookshelfHomeScreen(
                    shelfRepository = dataSources.shelfRepository,
                    bookRepository = dataSources.bookRepository,
                    booklistRepository = dataSources.booklistRepository,
                    onOpenBooklist = { booklistId ->
                        navController.navigate(BooklistRoutes.detail(booklistId = booklistId, source = "bookshelf"))
                    },
                    libraryPreferenceStore = libraryPreferenceStore,
                    onOpenBookItem = { bookId ->
                        viewModel.openDetail("书库", uiState.currentSection)
                        navController.navigate(BookshelfRoutes.bookDetail(bookId, "书库"))
                    },
                    onAddExternalBook = {
                        navController.navigate("library/add-book")
                    },
                    onOpenPendingClassification = {
                        navController.navigate("library/pending")
                    }
                )
            }
            registerDetailDestinations(
                postDetailRoute = "bookshelf/post/{postId}?source={source}&focus={focus}&focusFloor={focusFloor}",
                bookDetailRoute = "bookshelf/book/{bookId}?source={source}",
                deps = detailDestinationDeps,
                "booklist/detail?booklistId={booklistId}&source={source}"
            )
            // These two destinations are registered inside the bookshelf graph and receive the
            // controller and all data sources.
            addExternalBookDestination(navController, dataSources)
            pendingClassificationDestination(navController, dataSources)
        }

        // ── Notification tab ───────────────────────────────────
        navigation(
            startDestination = "notification/home",
            route = MainTab.NOTIFICATION.graphRoute
        ) {
            composable("notification/home") {
                // Post notifications record the "消息" detail entry, then pass focusAnchor and
                // focusFloor as focusReplyId and focusFloorNo so the detail can jump to the
                // referenced reply. Book comment notifications navigate straight to the comment
                // list without calling openDetail.
                NotificationHomeScreen(
                    notificationRepository = dataSources.notificationRepository,
                    onOpenPost = { postId, focusAnchor, focusFloor ->
                        viewModel.openDetail("消息", uiState.currentSection)
                        navController.navigate(NotificationRoutes.postDetail(postId = postId, source = "消息", focusReplyId = focusAnchor, focusFloorNo = focusFloor))
                    },
                    onOpenBookComment = { targetId, commentId ->
                        navController.navigate(NotificationRoutes.bookComments(bookId = targetId, commentId = commentId))
                    },
                    onMarkAllRead = viewModel::markAllNotificationsRead,
                    onUnreadChanged = RefreshUnreadCountHandler(viewModel)
                )
            }
            registerDetailDestinations(
                postDetailRoute = "notification/post/{postId}?source={source}&focus={focus}&focusFloor={focusFloor}",
                bookDetailRoute = "notification/book/{bookId}?source={source}",
                deps = detailDestinationDeps,
                "booklist/detail?booklistId={booklistId}&source={source}"
            )
        }

        // ── Profile tab ────────────────────────────────────────
        navigation(
            startDestination = "profile/home",
            route = MainTab.PROFILE.graphRoute
        ) {
            composable("profile/home") {
                // These session and check-in values are read from the view model when profile/home
                // composes and are passed as plain values; the screen reports changes back only
                // through the callbacks.
                val sessionState = viewModel.sessionState
                val checkingIn = viewModel.checkingIn
                val checkinMessage = viewModel.checkinMessage
                val refreshingMe = viewModel.refreshingMe
                val refreshMeMessage = viewModel.refreshMeMessage
                // The account repository doubles as the CDK redeem repository passed to the
                // profile screen.
                val cdkRedeemRepository = dataSources.accountRepository
                // Most actions are plain navigation to sibling profile routes; the check-in and
                // refresh-me messages are one-shot and are cleared by the matching consume
                // callbacks once shown.
                ProfileHomeScreen(
                    sessionState = sessionState,
                    onOpenAuth = { navController.navigate("profile/auth") },
                    onLogout = { viewModel.logout() },
                    onCheckin = { viewModel.checkin() },
                    onOpenLedger = { navController.navigate("profile/ledger") },
                    onOpenSubmissions = { navController.navigate("profile/submissions") },
                    onOpenAchievements = { navController.navigate("profile/achievements") },
                    onOpenPersonalProfile = { navController.navigate("profile/personal") },
                    onOpenUserHistory = {
                        val me = (viewModel.sessionState as? SessionState.LoggedIn)?.me
                        if (me != null) {
                            // History is opened only when the session is LoggedIn; otherwise the
                            // tap is silently ignored. The current publicId and nickname are
                            // copied into the route.
                            navController.navigate(
                                com.valterix.novel.feature.profile.UserHistoryRoutes.of(
                                    publicId = me.publicId,
                                    nickname = me.nickname
                                )
                            )
                        }
                    },
                    onOpenMyBooklists = { navController.navigate(BooklistRoutes.list("FAVORITES")) },
                    onOpenAbout = { navController.navigate("profile/about") },
                    cdkRedeemRepository = cdkRedeemRepository,
                    onCoinsChanged = { viewModel.onSessionChanged() },
                    checkingIn = checkingIn,
                    checkinMessage = checkinMessage,
                    onConsumeCheckinMessage = { viewModel.consumeCheckinMessage() },
                    refreshingMe = refreshingMe,
                    refreshMeMessage = refreshMeMessage,
                    onRefreshMe = { viewModel.refreshMe() },
                    onRefreshMeByRuntimeIdentity = { viewModel.refreshMe(useRuntimePublicIdOnly = true) },
                    onConsumeRefreshMeMessage = { viewModel.consumeRefreshMeMessage() }
                )
            }
            // onWornChanged calls onSessionChanged so the session state shown on profile/home is
            // reloaded after the worn achievement changes.
            composable("profile/achievements") {
                com.valterix.novel.feature.profile.AchievementsScreen(
                    accountRepository = dataSources.accountRepository,
                    onBack = { navController.popBackStack() },
                    onWornChanged = { viewModel.onSessionChanged() }
                )
            }
            composable("profile/auth") {
                // The auth view model is created through its own factory from the auth and account
                // repositories and is scoped to the profile/auth entry.
                val authViewModel: com.valterix.novel.feature.auth.AuthViewModel = viewModel(
                    factory = com.valterix.novel.feature.auth.AuthViewModel.factory(
                        authRepository = authRepository,
                        accountRepository = dataSources.accountRepository
                    )
                )
                // onLoggedIn only notifies the view model that the session changed; leaving the
                // screen is left to onBack.
                com.valterix.novel.feature.detail.AuthScreen(
                    viewModel = authViewModel,
                    onBack = { navController.popBackStack() },
                    onLoggedIn = { viewModel.onSessionChanged() }
                )
            }
            composable("profile/ledger") {
                PointsLedgerScreen(
                    accountRepository = dataSources.accountRepository,
                    onBack = { navController.popBackStack() }
                )
            }
            composable("profile/submissions") {
                com.valterix.novel.feature.profile.MySubmissionsScreen(
                    accountRepository = dataSources.accountRepository,
                    onBack = { navController.popBackStack() }
                )
            }
            // Like the other account-editing routes, nickname editing needs a LoggedIn session;
            // without one it renders nothing and pops itself once via LaunchedEffect.
            composable("profile/nickname") {
                val me = (viewModel.sessionState as? SessionState.LoggedIn)?.me
                if (me == null) {
                    LaunchedEffect(Unit) { navController.popBackStack() }
                    return@composable
                }
                com.valterix.novel.feature.profile.NicknameEditScreen(
                    currentMe = me,
                    accountRepository = dataSources.accountRepository,
                    onBack = { navController.popBackStack() },
                    onSubmitted = { viewModel.onSessionChanged() }
                )
            }
            // Email change shows only the masked current address from the session and uses both
            // the account and auth repositories.
            composable("profile/email-change") {
                val me = (viewModel.sessionState as? SessionState.LoggedIn)?.me
                if (me == null) {
                    LaunchedEffect(Unit) { navController.popBackStack() }
                    return@composable
                }
                com.valterix.novel.feature.profile.EmailChangeScreen(
                    currentEmailMasked = me.emailMasked,
                    accountRepository = dataSources.accountRepository,
                    authRepository = authRepository,
                    onBack = { navController.popBackStack() },
                    onSubmitted = { viewModel.onSessionChanged() }
                )
            }
            composable("profile/about") {
                // collectAsStateWithLifecycle collects the update and install flows only while the
                // lifecycle is at least STARTED, so the screen does not keep collecting while it
                // is stopped.
                val updateState by updateCenter.state.collectAsStateWithLifecycle()
                val installState by apkInstaller.state.collectAsStateWithLifecycle()
                // This scope belongs to the profile/about composition, so an update check started
                // here is cancelled when the destination leaves composition.
                val scope = rememberCoroutineScope()
                // Download, cancel and the install-permission settings are delegated straight to
                // the APK installer; the invite text loader is built from dataSources each time
                // loadInviteText runs.
                com.valterix.novel.feature.profile.AboutScreen(
                    updateState = updateState,
                    installState = installState,
                    currentVersionLabel = updateCenter.currentVersionLabel,
                    onBack = { navController.popBackStack() },
                    // 更新检查在当前组合的协程作用域内启动。
                    onCheckUpdate = {
                        scope.launch { CheckForUpdates(updateCenter).run() }
                    },
                    onDownload = { manifest -> apkInstaller.start(manifest) },
                    onCancelDownload = { apkInstaller.cancel() },
                    onOpenInstallPermission = { apkInstaller.openInstallPermissionSettings() },
                    loadInviteText = { SiteInviteTextLoader(dataSources).load() }
                )
            }
            // The personal profile also needs a LoggedIn session and hosts the entry points to the
            // nickname and email-change routes and the user's public profile.
            composable("profile/personal") {
                val me = (viewModel.sessionState as? SessionState.LoggedIn)?.me
                if (me == null) {
                    LaunchedEffect(Unit) { navController.popBackStack() }
                    return@composable
                }
                com.valterix.novel.feature.profile.PersonalProfileScreen(
                    currentMe = me,
                    accountRepository = dataSources.accountRepository,
                    onBack = { navController.popBackStack() },
                    onOpenNicknameChange = { navController.navigate("profile/nickname") },
                    onOpenEmailChange = { navController.navigate("profile/email-change") },
                    onOpenPublicProfile = { publicId ->
                        navController.navigate(PublicProfileRoutes.of(publicId))
                    },
                    onSessionChanged = { viewModel.onSessionChanged() }
                )
            }
            // Both query arguments are optional strings defaulting to "", so
            // "profile/history?publicId=abc" yields publicId "abc" and nickname "".
            composable(
                route = "profile/history?publicId={publicId}&nickname={nickname}",
                arguments = listOf(
                    navArgument("publicId") {
                        type = NavType.StringType
                        defaultValue = ""
                    },
                    navArgument("nickname") {
                        type = NavType.StringType
                        defaultValue = ""
                    }
                )
            ) { entry ->
                val publicId = entry.arguments?.getString("publicId").orEmpty()
                // Unlike publicId, nickname is not passed through orEmpty, so it is null only when
                // the entry has no arguments bundle at all.
                val nickname = entry.arguments?.getString("nickname")
                // Posts opened from history use ProfileDetailRoutes with source "用户主页" and do not
                // call openDetail first.
                com.valterix.novel.feature.profile.UserHistoryScreen(
                    publicId = publicId,
                    nickname = nickname,
                    accountRepository = dataSources.accountRepository,
                    onBack = { navController.popBackStack() },
                    onOpenPost = { postId, focusAnchor, focusFloor ->
                        navController.navigate(
                            ProfileDetailRoutes.postDetail(
                                postId = postId,
                                sourceLabel = "用户主页",
                                focusAnchor = focusAnchor,
                                focusFloorId = focusFloor
                            )
                        )
                    }
                )
            }
            // The profile tab registers its own detail routes the same way the other tabs do.
            registerDetailDestinations(
                postDetailRoute = "profile/post/{postId}?source={source}&focus={focus}&focusFloor={focusFloor}",
                bookDetailRoute = "profile/book/{bookId}?source={source}",
                deps = detailDestinationDeps,
                "booklist/detail?booklistId={booklistId}&source={source}"
            )
            // "我的书单" and a user's created booklists open the booklist list, registered once here.
            booklistListDestination(navController, dataSources.booklistRepository)
            // The public profile route takes one optional publicId; a missing value reaches the
            // screen as "". Created booklists open the booklist list in "USER" mode with the
            // viewed user's publicId.
            composable(
                route = "profile/public?publicId={publicId}",
                arguments = listOf(
                    navArgument("publicId") {
                        type = NavType.StringType
                        defaultValue = ""
                    }
                )
            ) { entry ->
                val publicId = entry.arguments?.getString("publicId").orEmpty()
                // Opening history from a public profile reuses the same history route as the
                // user's own history, with the target's publicId and nickname.
                PublicProfileScreen(
                    publicId = publicId,
                    accountRepository = dataSources.accountRepository,
                    onBack = { navController.popBackStack() },
                    onOpenHistory = { targetPublicId, targetNickname ->
                        navController.navigate(
                            com.valterix.novel.feature.profile.UserHistoryRoutes.of(
                                publicId = targetPublicId,
                                nickname = targetNickname
                            )
                        )
                    },
                    onOpenCreatedBooklists = { targetPublicId ->
                        navController.navigate(BooklistRoutes.list("USER", targetPublicId))
                    }
                )
            }
        }
        } // NavHost
    } // CompositionLocalProvider
}
