package com.valterix.novel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiErrorCode
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.NotificationRepository
import com.valterix.novel.core.data.remote.AuthRepository
import com.valterix.novel.core.data.model.UserMe
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.network.CheckinResultDto
import com.valterix.novel.core.network.SessionStore
import com.valterix.novel.core.prefs.SectionPreferenceStore
import com.valterix.novel.core.prefs.ThemePreferenceStore
import com.valterix.novel.core.ui.components.BookGenre
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * App-wide state shown across the tabs. [darkThemeOverride] null follows the system; the open
 * detail is labelled by the place it was opened from.
 */
data class AppUiState(
    val darkThemeOverride: Boolean? = null,
    val currentSection: CommunitySection? = null,
    val discoverySession: DiscoverySession = DiscoverySession(),
    val detailLabel: String? = null,
    val detailSection: CommunitySection? = null,
)

/**
 * Holds the session, the saved theme and section choices, the discover tab's state and the
 * one-off messages for the snackbar. [guestPublicId] is the runtime identity while nobody is
 * signed in.
 */
class AppViewModel(
    private val preferenceStore: SectionPreferenceStore,
    private val guestPublicId: String,
    private val themeStore: ThemePreferenceStore,
    private val notificationRepository: NotificationRepository,
    private val sessionStore: SessionStore,
    private val accountRepository: AccountRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {

    // The saved section is read before the first frame, as the theme is, so a start with a saved
    // community never draws the onboarding.
    var uiState by mutableStateOf(
        AppUiState(
            darkThemeOverride = themeStore.readDarkTheme(),
            currentSection = runBlocking { preferenceStore.readSection() },
        ),
    )
        private set

    var sessionState: SessionState by mutableStateOf(SessionState.Guest)
        private set

    var checkingIn by mutableStateOf(false)
        private set

    var checkinMessage by mutableStateOf<String?>(null)
        private set

    var refreshingMe by mutableStateOf(false)
        private set

    var refreshMeMessage by mutableStateOf<String?>(null)
        private set

    /** Grows by one on each [requestCommunityRefresh]; the community home reloads when it changes. */
    var communityRefreshToken by mutableStateOf(0)
        private set

    var unreadCount by mutableStateOf(0)
        private set

    private val messageChannel = Channel<String>(Channel.BUFFERED)

    /** Messages for the snackbar, each delivered once. */
    val messages: Flow<String> = messageChannel.receiveAsFlow()

    /** The public id the session runs under: the signed-in account's, else [guestPublicId]. */
    private var runtimePublicId: String = guestPublicId

    /**
     * Signs the stored token back in: no token leaves the guest state; a rejected token is
     * cleared; other failures keep the token for the next start.
     */
    suspend fun restoreSession() {
        if (sessionStore.token() == null) {
            signedOut()
            return
        }
        if (loadMe() is ApiResult.Success) refreshUnreadCount()
    }

    /** Flips the theme shown now ([dark]) and saves the choice. */
    fun toggleTheme(dark: Boolean) {
        val next = !dark
        uiState = uiState.copy(darkThemeOverride = next)
        viewModelScope.launch(Dispatchers.IO) { themeStore.writeDarkTheme(next) }
    }

    fun switchSection(section: CommunitySection) {
        uiState = uiState.copy(currentSection = section)
        viewModelScope.launch { preferenceStore.writeSection(section) }
    }

    fun openDetail(label: String, section: CommunitySection?) {
        uiState = uiState.copy(detailLabel = label, detailSection = section)
    }

    fun onDetailEntrySelected(label: String) = openDetail(label, uiState.currentSection)

    fun closeDetail() {
        uiState = uiState.copy(detailLabel = null, detailSection = null)
    }

    fun requestCommunityRefresh() {
        communityRefreshToken++
    }

    fun showMessage(message: String) {
        messageChannel.trySend(message)
    }

    /** Ends the session on the server and here; the app returns to the guest state either way. */
    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            authRepository.clearSession()
            signedOut()
        }
    }

    fun checkin() {
        if (checkingIn) return
        checkingIn = true
        viewModelScope.launch {
            checkinMessage = when (val result = authRepository.checkin()) {
                is ApiResult.Success -> {
                    loadMe()
                    checkinText(result.data)
                }
                is ApiResult.Failure -> result.error.message
            }
            checkingIn = false
        }
    }

    fun consumeCheckinMessage() {
        checkinMessage = null
    }

    /**
     * Reloads the signed-in account. With [useRuntimePublicIdOnly] it asks only for the public
     * profile of the runtime identity and keeps the rest of the account as it is.
     */
    fun refreshMe(useRuntimePublicIdOnly: Boolean = false) {
        if (refreshingMe) return
        refreshingMe = true
        viewModelScope.launch {
            refreshMeMessage = if (useRuntimePublicIdOnly) refreshByRuntimePublicId() else {
                when (val result = loadMe()) {
                    is ApiResult.Success -> "已刷新"
                    is ApiResult.Failure -> result.error.message
                }
            }
            refreshingMe = false
        }
    }

    fun consumeRefreshMeMessage() {
        refreshMeMessage = null
    }

    /** Called after a sign-in or an account change: reloads the account and its unread count. */
    fun onSessionChanged() {
        viewModelScope.launch {
            if (loadMe() is ApiResult.Success) refreshUnreadCount()
        }
    }

    fun refreshUnreadCount() {
        viewModelScope.launch {
            val result = notificationRepository.unreadCount()
            if (result is ApiResult.Success) unreadCount = result.data
        }
    }

    /** Called once the notification screen has marked every notification read. */
    fun markAllNotificationsRead() {
        unreadCount = 0
    }

    fun onDiscoverPinnedChanged(pinned: Boolean) = updateDiscovery { it.copy(pinned = pinned) }

    fun onDiscoverModeChanged(page: DiscoveryPage) = updateDiscovery { it.copy(page = page) }

    fun refreshBoard() = updateDiscovery { it.copy(boardRefreshToken = it.boardRefreshToken + 1) }

    fun refreshTimeline() = updateDiscovery { it.copy(timelineRefreshToken = it.timelineRefreshToken + 1) }

    fun onDiscoveryGenreAll() = updateDiscovery { it.copy(genres = emptySet()) }

    fun onDiscoveryGenreToggle(genre: BookGenre) = updateDiscovery {
        it.copy(genres = if (genre in it.genres) it.genres - genre else it.genres + genre)
    }

    fun onDiscoveryPageChange(page: DiscoveryPage) = updateDiscovery { it.copy(page = page) }

    fun onDiscoveryPeriodChange(period: RankPeriod) = updateDiscovery { it.copy(period = period) }

    private fun updateDiscovery(change: (DiscoverySession) -> DiscoverySession) {
        uiState = uiState.copy(discoverySession = change(uiState.discoverySession))
    }

    /** Loads the account into [sessionState]; a rejected session is cleared. */
    private suspend fun loadMe(): ApiResult<UserMe> {
        val result = accountRepository.getMe()
        when (result) {
            is ApiResult.Success -> {
                runtimePublicId = sessionStore.publicId() ?: result.data.publicId
                sessionState = SessionState.LoggedIn(result.data)
            }
            is ApiResult.Failure -> if (result.error.code == ApiErrorCode.AUTH_REQUIRED) {
                authRepository.clearSession()
                signedOut()
            }
        }
        return result
    }

    private suspend fun refreshByRuntimePublicId(): String {
        val me = (sessionState as? SessionState.LoggedIn)?.me
        if (me == null || runtimePublicId == guestPublicId) return "请先登录"
        return when (val result = accountRepository.getPublicProfile(runtimePublicId)) {
            is ApiResult.Success -> {
                sessionState = SessionState.LoggedIn(me.copy(nickname = result.data.nickname))
                "已刷新"
            }
            is ApiResult.Failure -> result.error.message
        }
    }

    private fun signedOut() {
        runtimePublicId = guestPublicId
        sessionState = SessionState.Guest
        unreadCount = 0
    }

    private fun checkinText(result: CheckinResultDto): String =
        if (result.alreadyCheckedIn) {
            "今天已签到，当前积分 ${result.balanceAfter}"
        } else {
            "签到成功，积分 +${result.pointsAwarded}，当前积分 ${result.balanceAfter}"
        }

    companion object {
        fun factory(
            preferenceStore: SectionPreferenceStore,
            guestPublicId: String,
            themeStore: ThemePreferenceStore,
            notificationRepository: NotificationRepository,
            sessionStore: SessionStore,
            accountRepository: AccountRepository,
            authRepository: AuthRepository,
        ): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                AppViewModel(
                    preferenceStore,
                    guestPublicId,
                    themeStore,
                    notificationRepository,
                    sessionStore,
                    accountRepository,
                    authRepository,
                )
            }
        }
    }
}
