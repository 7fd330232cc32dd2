package com.valterix.novel.core.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * File name on disk; renaming it abandons saved preferences. Declare only once per name.
 */
private val Context.sectionDataStore: DataStore<Preferences> by preferencesDataStore("section_preferences")
