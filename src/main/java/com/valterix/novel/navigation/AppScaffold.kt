/*
 * Picks the app's top-level screen from the view model's current section. With no section it shows
 * only the interest picker. Otherwise it builds a Scaffold whose bottom bar, nav host and
 * community sheet share one nav controller and one switchingCommunity flag. The bottom bar reads
 * the current back stack entry to highlight a tab, and it sends a tap either to tab navigation or,
 * for a re-tapped community tab, to the switch sheet.
 */
package com.valterix.novel.navigation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.LibraryBooks
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.valterix.novel.AppViewModel
import com.valterix.novel.core.data.AppDataSources
import com.valterix.novel.core.data.model.Community
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.data.remote.AuthRepository
import com.valterix.novel.core.metrics.InstallReporter
import com.valterix.novel.core.prefs.LibraryPreferenceStore
import com.valterix.novel.core.ui.components.NovelSnackbarHost
import com.valterix.novel.core.ui.components.UpdateBanner
import com.valterix.novel.core.update.ApkInstaller
import com.valterix.novel.core.update.UpdateCenter
import com.valterix.novel.feature.community.CommunitySwitchSheet
import com.valterix.novel.feature.onboarding.InterestSelectionScreen
import kotlinx.coroutines.launch

/**
 * Both when expressions below are exhaustive over MainTab, so a new enum entry does not compile
 * until it gets a label and an icon here.
 */
private val MainTab.label: String
    get() = when (this) {
        // The bottom bar shows the current section's label for this tab, so this text never
        // appears there; the branch is still needed for exhaustiveness.
        MainTab.COMMUNITY -> "社区"
        MainTab.DISCOVER -> "发现"
        MainTab.BOOKSHELF -> "书架"
        MainTab.NOTIFICATION -> "消息"
        MainTab.PROFILE -> "我的"
    }

private val MainTab.icon: ImageVector
    get() = when (this) {
        MainTab.COMMUNITY -> Icons.Outlined.Forum
        MainTab.DISCOVER -> Icons.Outlined.Explore
        MainTab.BOOKSHELF -> Icons.Outlined.LibraryBooks
        MainTab.NOTIFICATION -> Icons.Outlined.Notifications
        MainTab.PROFILE -> Icons.Outlined.Person
    }

/**
 * The app shell: the interest selection until a community is chosen, then the update banner, the
 * tab graphs of [AppNavHost], the bottom bar over [MainTab] and the snackbar for the view model's
 * messages. Tapping the community tab while it is open, or the community header's switch, switches
 * the community.
 */
@Composable
fun AppRoot(
    appViewModel: AppViewModel,
    dataSources: AppDataSources,
    authRepository: AuthRepository,
    libraryPreferenceStore: LibraryPreferenceStore,
    updateCenter: UpdateCenter,
    apkInstaller: ApkInstaller,
    installReporter: InstallReporter?,
) {
    // The early return comes before rememberNavController and the effects, so none of that state
    // exists while no section is chosen. If the section returns to null, all of it is dropped and
    // later recreated fresh.
    val section = appViewModel.uiState.currentSection
    if (section == null) {
        InterestSelectionScreen(
            communityRepository = dataSources.communityRepository,
            onSelect = SwitchSectionHandler(appViewModel),
        )
        return
    }
    val navController = rememberNavController()
    val scope = rememberCoroutineScope()
    val updateState by updateCenter.state.collectAsStateWithLifecycle()
    val installState by apkInstaller.state.collectAsStateWithLifecycle()
    // Set by a re-tap on the selected community tab or by the nav host's onSwitchCommunity;
    // cleared by the sheet's select and dismiss callbacks.
    var switchingCommunity by remember { mutableStateOf(false) }
    // Keyed on Unit, so this runs once each time the main shell enters composition, not on
    // recompositions; the unread refresh comes first, then the update check.
    LaunchedEffect(Unit) {
        appViewModel.refreshUnreadCount()
        checkForUpdate(updateCenter)
    }
    val backStackEntry by navController.currentBackStackEntryAsState()

    Scaffold(
        topBar = {
            UpdateBanner(
                state = updateState,
                installState = installState,
                onDownload = apkInstaller::start,
                onCancelDownload = apkInstaller::cancel,
                onOpenInstallPermission = apkInstaller::openInstallPermissionSettings,
                onDismiss = { scope.launch { dismissUpdateBanner(updateCenter) } },
            )
        },
        bottomBar = {
            NavigationBar {
                // Tabs follow enum declaration order. Because backStackEntry is observed as state,
                // every navigation recomputes selection. A tab is selected when any destination in
                // the entry's hierarchy has its graph route, so a detail nested in a tab's graph
                // keeps that tab lit.
                MainTab.entries.forEach { tab ->
                    val selected = backStackEntry?.destination?.hierarchy?.any { it.route == tab.graphRoute } == true
                    NavigationBarItem(
                        selected = selected,
                        onClick = {
                            if (selected && tab == MainTab.COMMUNITY) {
                                // Re-tapping the open community tab opens the sheet instead of
                                // navigating; every other tap, including a re-tap on another
                                // selected tab, goes through navigate.
                                switchingCommunity = true
                            } else {
                                navController.navigate(tab.graphRoute) {
                                    // Popping to the start destination with saveState saves the
                                    // stack of the tab being left. launchSingleTop avoids a second
                                    // copy of the target graph, and restoreState brings back
                                    // whatever stack the target tab saved.
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            }
                        },
                        icon = {
                            BadgedBox(badge = {
                                if (tab == MainTab.NOTIFICATION && appViewModel.unreadCount > 0) {
                                    // Shown only on the notification tab and only above zero; the
                                    // count is printed as is, so 120 shows as 120.
                                    Badge { Text(appViewModel.unreadCount.toString()) }
                                }
                            }) { Icon(tab.icon, contentDescription = null) }
                        },
                        label = { Text(if (tab == MainTab.COMMUNITY) section.label else tab.label) },
                    )
                }
            }
        },
        snackbarHost = {
            val hostState = remember { SnackbarHostState() }
            LaunchedEffect(hostState) { appViewModel.messages.collect { hostState.showSnackbar(it) } }
            NovelSnackbarHost(hostState)
        },
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            // The nav host gets the same setter as the community re-tap, so a switch requested
            // inside a screen opens the same sheet.
            AppNavHost(
                navController = navController,
                viewModel = appViewModel,
                dataSources = dataSources,
                authRepository = authRepository,
                libraryPreferenceStore = libraryPreferenceStore,
                updateCenter = updateCenter,
                apkInstaller = apkInstaller,
                installReporter = installReporter,
                onSwitchCommunity = { switchingCommunity = true },
            )
        }
    }

    if (switchingCommunity) {
        // Composed only while the sheet is open, so the list is fetched anew on each opening. It
        // starts empty, and a failed request, where getOrNull gives null, also leaves it empty.
        val communities by produceState<List<Community>>(emptyList()) {
            value = dataSources.communityRepository.listCommunities().getOrNull().orEmpty()
        }
        // A pick runs the same section switch handler as the interest screen and then closes the
        // sheet; a dismissal only closes it.
        CommunitySwitchSheet(
            currentSection = section,
            communities = communities,
            onSelect = { picked ->
                SwitchSectionHandler(appViewModel)(picked)
                switchingCommunity = false
            },
            onDismiss = { switchingCommunity = false },
        )
    }
}
