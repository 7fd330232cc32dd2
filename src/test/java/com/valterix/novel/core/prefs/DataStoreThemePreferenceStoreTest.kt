/*
 * Checks that DataStoreThemePreferenceStore reads back both true and false; these calls need no
 * coroutine.
 */
package com.valterix.novel.core.prefs

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataStoreThemePreferenceStoreTest {
    @Test
    fun darkThemeChoiceIsSavedAndReadBack() {
        val store = DataStoreThemePreferenceStore(ApplicationProvider.getApplicationContext())
        // Before any write, the read gives null, meaning no choice has been made, which is
        // distinct from false.
        assertNull(store.readDarkTheme())
        store.writeDarkTheme(true)
        assertEquals(true, store.readDarkTheme())
        store.writeDarkTheme(false)
        assertEquals(false, store.readDarkTheme())
    }
}
