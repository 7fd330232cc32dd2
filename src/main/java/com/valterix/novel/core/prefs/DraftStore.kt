package com.valterix.novel.core.prefs

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.valterix.novel.core.network.BooklistSummaryDto
import kotlinx.coroutines.flow.first
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * File name on disk; renaming it abandons saved drafts. Declare only once per name.
 */
private val Context.draftDataStore: DataStore<Preferences> by preferencesDataStore("post_drafts")

/** Unsent post and reply drafts, one per key, kept as JSON so they survive a restart. */
class DraftStore(
    private val appContext: Context,
    private val json: Json = Json { ignoreUnknownKeys = true },
) {
    /** The draft under [key]; null when there is none or it can no longer be read. */
    suspend fun read(key: String): PostDraft? {
        val raw = appContext.draftDataStore.data.first()[keyOf(key)] ?: return null
        return runCatching { json.decodeFromString<PostDraft>(raw) }.getOrNull()
    }

    suspend fun write(key: String, draft: PostDraft) {
        val raw = json.encodeToString(draft)
        appContext.draftDataStore.edit { prefs -> prefs[keyOf(key)] = raw }
    }

    suspend fun clear(key: String) {
        appContext.draftDataStore.edit { prefs -> prefs.remove(keyOf(key)) }
    }

    private fun keyOf(key: String) = stringPreferencesKey("draft:$key")
}

/** A saved draft: text, uploaded image URLs, recommended books and attached booklists. */
@Serializable
data class PostDraft(
    val title: String,
    val content: String,
    val imageUris: List<String>,
    val books: List<PostDraftBook>,
    val booklists: List<BooklistSummaryDto>,
    val savedAtEpochMs: Long,
) {
    /** Nothing worth keeping: blank text and no attachments. */
    val isEmpty: Boolean
        get() = title.isBlank() && content.isBlank() && imageUris.isEmpty() && books.isEmpty() &&
            booklists.isEmpty()
}

/** A recommended book as kept in a draft. */
@Serializable
data class PostDraftBook(
    val bookId: String,
    val title: String,
    val author: String,
    val reason: String,
    val coverUrl: String?,
)
