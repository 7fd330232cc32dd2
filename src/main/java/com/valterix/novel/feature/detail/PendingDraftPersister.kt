/*
 * Writes the given draft to the store at once, with no debounce, or clears the entry when the
 * draft is empty; a null store does nothing.
 */
package com.valterix.novel.feature.detail

import com.valterix.novel.core.prefs.DraftStore
import com.valterix.novel.core.prefs.PostDraft

internal class PendingDraftPersister(
    private val pending: PostDraft,
    private val draftStore: DraftStore?,
    private val replyDraftKey: String,
) {
    suspend fun persist() {
        if (pending.isEmpty) {
            draftStore?.clear(replyDraftKey)
        } else {
            draftStore?.write(replyDraftKey, pending)
        }
    }
}
