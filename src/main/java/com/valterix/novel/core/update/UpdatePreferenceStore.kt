/*
 * Persists the last update notice, a version code plus a millisecond time, in a Preferences
 * DataStore. readNotice takes one snapshot of the stored data, and writeNotice replaces both keys
 * together.
 */
package com.valterix.novel.core.update

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

/** 更新相关的偏好存储。 */
private val Context.updatePreferenceDataStore by preferencesDataStore(name = "update_preferences")

/** 更新提示记录：上次为哪个版本亮过横幅（或被关闭）、在何时。 */
class UpdatePreferenceStore(private val appContext: Context) {
    /** 没有记录时返回 null。 */
    suspend fun readNotice(): UpdateNotice? {
        val prefs = appContext.updatePreferenceDataStore.data.first()
        // A record counts only when both keys exist. If either one is missing, the result is null.
        val versionCode = prefs[NOTICE_VERSION_CODE] ?: return null
        val atMs = prefs[NOTICE_AT_MS] ?: return null
        return UpdateNotice(versionCode, atMs)
    }

    suspend fun writeNotice(versionCode: Int, atMs: Long) {
        // Both keys are set in one edit, so this write never leaves one key updated without the
        // other.
        appContext.updatePreferenceDataStore.edit { prefs ->
            prefs[NOTICE_VERSION_CODE] = versionCode
            prefs[NOTICE_AT_MS] = atMs
        }
    }

    private companion object {
        val NOTICE_VERSION_CODE = intPreferencesKey("notice_version_code")
        val NOTICE_AT_MS = longPreferencesKey("notice_at_ms")
    }
}
