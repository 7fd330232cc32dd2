/*
 * Checks readPickedImage against content URIs registered on Robolectric's shadow ContentResolver.
 * The picked helper registers a stream of known bytes for a URI and returns those bytes, so the
 * test can compare the read result byte for byte. A URI that was never registered plays an image
 * that can't be opened.
 */
package com.valterix.novel.feature.detail

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A picked image is read whole under its cap, refused over it, and an unreadable one is refused. */
@RunWith(RobolectricTestRunner::class)
class ReadPickedImageTest {
    private val resolver = ApplicationProvider.getApplicationContext<android.content.Context>().contentResolver

    /**
     * Each byte is its index cast with toByte, so the content is not uniform and a shifted or
     * cut-off read would fail the array comparison.
     */
    private fun picked(uri: String, size: Int): ByteArray = ByteArray(size) { it.toByte() }.also {
        shadowOf(resolver).registerInputStream(Uri.parse(uri), it.inputStream())
    }

    @Test
    fun readsUnderTheCapAndRefusesOverItOrUnreadable() {
        val small = picked("content://com.valterix.novel.test/picked/1", 1_000)
        // 1,000 bytes under a cap of 2,000 come back whole, and the lower maxGifBytes of 500 does
        // not refuse them.
        val read = readPickedImage(resolver, "content://com.valterix.novel.test/picked/1", maxBytes = 2_000, maxGifBytes = 500)
        assertArrayEquals(small, (read as PickResult.Picked).bytes)

        picked("content://com.valterix.novel.test/picked/2", 3 * 1024 * 1024)
        // 3 MB against a 2 MB cap is refused, with a message that states the cap in MB.
        val tooBig = readPickedImage(resolver, "content://com.valterix.novel.test/picked/2", maxBytes = 2L * 1024 * 1024, maxGifBytes = 1)
        assertEquals(PickResult.Rejected("图片不能超过 2 MB"), tooBig)

        // Nothing is registered for this URI, so the read fails and is reported as unreadable
        // rather than thrown.
        assertEquals(PickResult.Rejected("无法读取图片"), readPickedImage(resolver, "content://com.valterix.novel.test/none", 2_000, 500))
    }
}
