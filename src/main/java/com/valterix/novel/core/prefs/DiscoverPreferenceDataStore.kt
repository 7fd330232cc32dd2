/*
 * Exposes a single preferences DataStore named discover_preferences as a Context extension.
 */
package com.valterix.novel.core.prefs

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.discoverPreferenceDataStore by preferencesDataStore(name = "discover_preferences")
