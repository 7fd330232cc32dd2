/*
 * Wires the app's singletons in dependency order. The session store comes first, then an OkHttp
 * client whose interceptor reads that store, then one NovelApi built on that client. Every remote
 * repository, the auth repository and AppDataSources share that single api, so all requests carry
 * the same session token. The update center reads the token through the same store, and the
 * preference and draft stores get the application context.
 */
package com.valterix.novel.core.di

import android.content.Context
import com.valterix.novel.core.data.AppDataSources
import com.valterix.novel.core.data.remote.AuthRepository
import com.valterix.novel.core.data.remote.RemoteAccountRepository
import com.valterix.novel.core.data.remote.RemoteAuthRepository
import com.valterix.novel.core.data.remote.RemoteBookRepository
import com.valterix.novel.core.data.remote.RemoteBooklistRepository
import com.valterix.novel.core.data.remote.RemoteClassificationRepository
import com.valterix.novel.core.data.remote.RemoteCommunityRepository
import com.valterix.novel.core.data.remote.RemoteModerationRepository
import com.valterix.novel.core.data.remote.RemoteNotificationRepository
import com.valterix.novel.core.data.remote.RemotePostWriteRepository
import com.valterix.novel.core.data.remote.RemoteRankingRepository
import com.valterix.novel.core.data.remote.RemoteShelfRepository
import com.valterix.novel.core.metrics.InstallReporter
import com.valterix.novel.core.network.BearerTokenInterceptor
import com.valterix.novel.core.network.DataStoreSessionStore
import com.valterix.novel.core.network.SessionStore
import com.valterix.novel.core.network.createNovelApi
import com.valterix.novel.core.prefs.DataStoreLibraryPreferenceStore
import com.valterix.novel.core.prefs.DraftStore
import com.valterix.novel.core.prefs.LibraryPreferenceStore
import com.valterix.novel.core.update.ApkInstaller
import com.valterix.novel.core.update.UpdateCenter
import com.valterix.novel.core.update.UpdatePreferenceStore
import okhttp3.OkHttpClient

/**
 * Builds the app's object graph once per activity start: the HTTP client with the session's
 * bearer token, [com.valterix.novel.core.network.NovelApi] on [baseUrl], every repository, the
 * stores and the update machinery. [useFakeApi] only marks the sources as demo ones.
 */
class AppContainer(context: Context, baseUrl: String, useFakeApi: Boolean) {
    /**
     * The application context outlives any one screen, so the stores and the installer hold it
     * instead of the context passed in.
     */
    private val appContext = context.applicationContext

    /**
     * Shared by the interceptor, the auth repository and the update center's token provider, so a
     * sign-in or sign-out is seen by all three.
     */
    val sessionStore: SessionStore = DataStoreSessionStore(appContext)

    /**
     * Every request made through this client passes through BearerTokenInterceptor, which is given
     * the session store.
     */
    private val httpClient = OkHttpClient.Builder()
        .addInterceptor(BearerTokenInterceptor(sessionStore))
        .build()

    /**
     * Built once and handed to every repository and to AppDataSources, so they all share the
     * client above.
     */
    private val api = createNovelApi(baseUrl, httpClient)

    /**
     * Gets the session store as well as the api, because it stores the token that a login returns.
     */
    val authRepository: AuthRepository = RemoteAuthRepository(api, sessionStore)

    /**
     * All repositories are the remote ones. useFakeApi is only passed through as a flag and does
     * not choose a different repository.
     */
    val dataSources = AppDataSources(
        communityRepository = RemoteCommunityRepository(api),
        bookRepository = RemoteBookRepository(api),
        shelfRepository = RemoteShelfRepository(api),
        booklistRepository = RemoteBooklistRepository(api),
        postWriteRepository = RemotePostWriteRepository(api),
        moderationRepository = RemoteModerationRepository(api),
        notificationRepository = RemoteNotificationRepository(api),
        accountRepository = RemoteAccountRepository(api),
        rankingRepository = RemoteRankingRepository(api),
        classificationRepository = RemoteClassificationRepository(api),
        draftStore = DraftStore(appContext),
        api = api,
        useFakeApi = useFakeApi,
    )

    /**
     * Library preferences are kept apart from the session store and the data sources.
     */
    val libraryPreferenceStore: LibraryPreferenceStore = DataStoreLibraryPreferenceStore(appContext)

    /**
     * The update center uses the same base URL as the api. The method reference reads the token
     * snapshot each time it is called, so a later sign-in is picked up.
     */
    val updateCenter = UpdateCenter(
        baseUrl = baseUrl,
        store = UpdatePreferenceStore(appContext),
        tokenProvider = sessionStore::tokenSnapshot,
    )

    /**
     * Built from the application context only, separate from the update center.
     */
    val apkInstaller = ApkInstaller(appContext)

    /**
     * Takes no dependencies from this container.
     */
    val installReporter = InstallReporter()
}
