/*
 * Saves the composer's in-memory reply draft to the store after a 300 ms pause, or clears the
 * stored entry when the draft is empty. It does nothing if there is no store or no draft.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.prefs.DraftStore
import com.valterix.novel.core.prefs.PostDraft
import kotlinx.coroutines.delay

internal class DraftSaver(
    private val draftStore: DraftStore?,
    private val replyDraftKey: String,
    private val localDraft: MutableState<PostDraft?>,
) {
    suspend fun save() {
        val store = draftStore ?: return
        // The draft is read before the delay, so the value saved is the one current when save was
        // called.
        val draft = localDraft.value ?: return
        // Debounce so rapid edits don't hit the store on every keystroke.
        delay(300)
        if (draft.isEmpty) {
            store.clear(replyDraftKey)
        } else {
            store.write(replyDraftKey, draft)
        }
    }
}
