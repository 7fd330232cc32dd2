/*
 * Persists the session token, its optional expiry and the user's public id in preferences. token()
 * and tokenSnapshot() compare the stored expiry with the clock on each read, and tokenFlow()
 * checks it again each time the preferences emit. publicId() makes no expiry check.
 */
package com.valterix.novel.core.network

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

private val TOKEN = stringPreferencesKey("token")
private val PUBLIC_ID = stringPreferencesKey("public_id")
private val EXPIRES_AT = longPreferencesKey("expires_at_millis")

/**
 * [SessionStore] over the `session` DataStore. A token whose expiry has passed reads as absent.
 */
class DataStoreSessionStore(context: Context) : SessionStore {

    private val store = context.applicationContext.sessionDataStore

    override suspend fun token(): String? = store.data.first().liveToken()

    override fun tokenFlow(): Flow<String?> = store.data.map { it.liveToken() }.distinctUntilChanged()

    // runBlocking blocks the calling thread until DataStore answers; BearerTokenInterceptor calls
    // this on OkHttp's thread for each request.
    override fun tokenSnapshot(): String? = runBlocking { token() }

    override suspend fun publicId(): String? = store.data.first()[PUBLIC_ID]

    override suspend fun save(token: String, expiresAtMillis: Long?, publicId: String?) {
        store.edit { prefs ->
            prefs[TOKEN] = token
            // A null expiry removes any stored one, so liveToken treats the new token as never
            // expiring.
            if (expiresAtMillis != null) prefs[EXPIRES_AT] = expiresAtMillis else prefs.remove(EXPIRES_AT)
            if (publicId != null) prefs[PUBLIC_ID] = publicId else prefs.remove(PUBLIC_ID)
        }
    }

    override suspend fun clear() {
        store.edit { it.clear() }
    }

    private fun Preferences.liveToken(): String? {
        val expiresAt = this[EXPIRES_AT]
        // The expiry counts as passed at equality: with expires_at_millis 5000 and the clock at
        // 5000, null is returned.
        return if (expiresAt != null && expiresAt <= System.currentTimeMillis()) null else this[TOKEN]
    }
}
