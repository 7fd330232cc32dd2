package com.valterix.novel.core.update

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/** 更新相关的偏好存储。 */
private val Context.updatePreferenceDataStore by preferencesDataStore(name = "update_preferences")
