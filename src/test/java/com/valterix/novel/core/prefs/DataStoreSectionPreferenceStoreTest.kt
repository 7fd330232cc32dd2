/*
 * Writes two sections one after the other and checks that readSection returns the latest, so the
 * second write replaces the first.
 */
package com.valterix.novel.core.prefs

import androidx.test.core.app.ApplicationProvider
import com.valterix.novel.core.model.CommunitySection
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataStoreSectionPreferenceStoreTest {
    @Test
    fun chosenSectionIsSavedAndReadBack() = runBlocking {
        val store = DataStoreSectionPreferenceStore(ApplicationProvider.getApplicationContext())
        store.writeSection(CommunitySection.BIANJIA)
        assertEquals(CommunitySection.BIANJIA, store.readSection())
        store.writeSection(CommunitySection.SHUIQU)
        assertEquals(CommunitySection.SHUIQU, store.readSection())
    }
}
