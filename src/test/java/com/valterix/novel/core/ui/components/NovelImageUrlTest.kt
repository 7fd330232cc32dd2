/*
 * Checks absoluteUrl against the novel.baseUrl system property, with the property both unset and
 * set, and checks isGifUrl on path suffixes.
 */
package com.valterix.novel.core.ui.components

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NovelImageUrlTest {
    @Test
    fun relativePathsResolveAgainstTheConfiguredBase() {
        val saved = System.getProperty("novel.baseUrl")
        try {
            System.clearProperty("novel.baseUrl")
            assertEquals("https://api.novel.example/uploads/a.png", absoluteUrl("/uploads/a.png"))

            System.setProperty("novel.baseUrl", "http://127.0.0.1:8123/")
            // The base ends in a slash and the path starts with one, yet the result has a single
            // slash between them.
            assertEquals("http://127.0.0.1:8123/uploads/a.png", absoluteUrl("/uploads/a.png"))
            assertEquals("https://cdn.example/b.jpg", absoluteUrl("https://cdn.example/b.jpg"))
            // Only paths that start with a slash are joined to the base. Absolute URLs and bare
            // relative paths come back unchanged.
            assertEquals("uploads/c.png", absoluteUrl("uploads/c.png"))
        } finally {
            // Restores the property so that later tests in the same JVM see the value they had
            // before.
            if (saved == null) System.clearProperty("novel.baseUrl") else System.setProperty("novel.baseUrl", saved)
        }

        assertTrue(isGifUrl("/x/anim.GIF?w=100"))
        // Only the path before the query counts, and case is ignored, so .gif inside the query
        // does not make a GIF.
        assertFalse(isGifUrl("/x/still.png?f=.gif"))
        assertFalse(isGifUrl(null))
    }
}
