/*
 * Sets up the launch activity. It picks a light or dark style before the window is built, creates
 * the dependency container, and hosts the Compose tree. A saved dark-mode choice wins over the
 * system night mode, both for the starting style and inside Compose. The view model restores the
 * session once, and its state drives the theme, the section colors and the bar icons before
 * AppRoot renders.
 */
package com.valterix.novel

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.valterix.novel.core.di.AppContainer
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.prefs.DataStoreSectionPreferenceStore
import com.valterix.novel.core.prefs.DataStoreThemePreferenceStore
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.navigation.AppRoot

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val themeStore = DataStoreThemePreferenceStore(applicationContext)
        // Returns a nullable flag, where null means no saved choice, so the system night mode
        // decides.
        val savedDark = themeStore.readDarkTheme()
        // Runs before super.onCreate so the style applies to the window created afterwards; e.g.
        // no saved value with night mode on gives Theme_Novel_Dark.
        setTheme(
            when {
                savedDark == true -> R.style.Theme_Novel_Dark
                savedDark == false -> R.style.Theme_Novel
                (resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
                    android.content.res.Configuration.UI_MODE_NIGHT_YES -> R.style.Theme_Novel_Dark
                else -> R.style.Theme_Novel
            },
        )
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val preferenceStore = DataStoreSectionPreferenceStore(applicationContext)
        val container = AppContainer(
            context = applicationContext,
            baseUrl = System.getProperty("novel.baseUrl") ?: "https://backend.example/",
            useFakeApi = false,
        )

        setContent {
            // The factory is consulted only when no instance exists yet in this activity's view
            // model store, so recompositions reuse the same view model.
            val appViewModel: AppViewModel = viewModel(
                factory = AppViewModel.factory(
                    preferenceStore = preferenceStore,
                    "guest",
                    themeStore = themeStore,
                    notificationRepository = container.dataSources.notificationRepository,
                    sessionStore = container.sessionStore,
                    accountRepository = container.dataSources.accountRepository,
                    authRepository = container.authRepository,
                ),
            )
            // The Unit key makes this run once when the composition starts, not on each
            // recomposition.
            LaunchedEffect(Unit) {
                appViewModel.restoreSession()
            }
            val state = appViewModel.uiState
            val systemDark = isSystemInDarkTheme()
            val darkTheme = state.darkThemeOverride ?: systemDark
            val activityView = LocalView.current
            // Rebuilt only when the view or the effective theme changes; SideEffect then reapplies
            // it after every successful composition.
            val updateStatusBarColors: () -> Unit = remember(activityView, darkTheme) {
                {
                    // The safe calls skip the update when no activity window is found.
                    findActivity(activityView.context)?.window?.let { window ->
                        WindowCompat.getInsetsController(window, activityView).apply {
                            isAppearanceLightStatusBars = !darkTheme
                            isAppearanceLightNavigationBars = !darkTheme
                        }
                    }
                }
            }
            SideEffect(updateStatusBarColors)
            // Falls back to BIANBAI until a section is known.
            val currentSection = state.currentSection ?: CommunitySection.BIANBAI
            // Passes the effective theme, so with no override and a dark system, toggle receives
            // true.
            val toggleTheme = remember(appViewModel, darkTheme) {
                { appViewModel.toggleTheme(darkTheme) }
            }

            NovelTheme(darkTheme = darkTheme, section = currentSection, onThemeToggle = toggleTheme) {
                AppRoot(
                    appViewModel = appViewModel,
                    dataSources = container.dataSources,
                    authRepository = container.authRepository,
                    libraryPreferenceStore = container.libraryPreferenceStore,
                    updateCenter = container.updateCenter,
                    apkInstaller = container.apkInstaller,
                    installReporter = container.installReporter,
                )
            }
        }
    }
}
