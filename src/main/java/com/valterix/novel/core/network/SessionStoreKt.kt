package com.valterix.novel.core.network

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate keeps a single DataStore for the "session" file per process.
 */
private val Context.sessionDataStore by preferencesDataStore(name = "session")
