/*
 * Checks that DataStoreSessionStore returns a saved token through all three accessors, keeps the
 * publicId alongside it, and that clear removes both values.
 */
package com.valterix.novel.core.network

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataStoreSessionStoreTest {
    @Test
    fun tokenIsKeptUntilClearedOrExpired() = runBlocking {
        val store = DataStoreSessionStore(ApplicationProvider.getApplicationContext())
        store.save(token = "t1", expiresAtMillis = null, publicId = "u1")
        assertEquals("t1", store.token())
        assertEquals("t1", store.tokenSnapshot())
        assertEquals("t1", store.tokenFlow().first())
        assertEquals("u1", store.publicId())

        store.clear()
        assertNull(store.tokenSnapshot())
        assertNull(store.publicId())

        store.save(token = "t2", expiresAtMillis = System.currentTimeMillis() - 1, publicId = null)
        // An expiry already in the past, here the current time minus 1 ms, makes token() return
        // null even though the save itself went through.
        assertNull(store.token())
    }
}
