package com.valterix.novel.core.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * File name on disk; renaming it abandons saved drafts. Declare only once per name.
 */
private val Context.draftDataStore: DataStore<Preferences> by preferencesDataStore("post_drafts")
