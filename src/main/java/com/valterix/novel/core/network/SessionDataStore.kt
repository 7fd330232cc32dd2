/*
 * Exposes one preferences DataStore, named session, as a Context extension property.
 */
package com.valterix.novel.core.network

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.sessionDataStore by preferencesDataStore(name = "session")
