/*
 * Saves a full PostDraft under one key and an altered copy under another. It checks that a round
 * trip returns an equal draft and that clear removes only the key it is given.
 */
package com.valterix.novel.core.prefs

import androidx.test.core.app.ApplicationProvider
import com.valterix.novel.core.network.BooklistCreatorDto
import com.valterix.novel.core.network.BooklistSummaryDto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DraftStoreTest {
    @Test
    fun draftIsKeptPerKeyAndCleared() = runBlocking {
        val store = DraftStore(ApplicationProvider.getApplicationContext())
        val draft = PostDraft(
            title = "推一本变百",
            content = "正文",
            imageUris = listOf("https://img/1.png"),
            books = listOf(PostDraftBook("b1", "书名", "作者", "好看", null)),
            booklists = listOf(BooklistSummaryDto("l1", "我的书单", owner = BooklistCreatorDto("u1", "书友"))),
            savedAtEpochMs = 1234L,
        )
        assertFalse(draft.isEmpty)
        // A title of only whitespace, with no content, images, books or booklists, counts as
        // empty.
        assertTrue(PostDraft(" ", "", emptyList(), emptyList(), emptyList(), 0L).isEmpty)

        store.write("post:BIANBAI", draft)
        store.write("reply:p1", draft.copy(title = ""))
        // Equality covers the nested books and booklists, so the round trip must keep every field.
        assertEquals(draft, store.read("post:BIANBAI"))

        store.clear("post:BIANBAI")
        assertNull(store.read("post:BIANBAI"))
        // Clearing one key leaves the draft under the other key, empty title included, unchanged.
        assertEquals("", store.read("reply:p1")?.title)
    }
}
