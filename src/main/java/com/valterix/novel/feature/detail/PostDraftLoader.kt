/*
 * Reads the stored reply draft into shared state when the composer is open. It sets draftLoaded
 * false during the read and true afterwards, so observers can tell a finished load.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.prefs.DraftStore
import com.valterix.novel.core.prefs.PostDraft

internal class PostDraftLoader(
    private val composerOpen: Boolean,
    private val draftStore: DraftStore?,
    private val replyDraftKey: String,
    private val draftLoaded: MutableState<Boolean>,
    private val localDraft: MutableState<PostDraft?>,
) {
    suspend fun load() {
        if (!composerOpen) return
        draftLoaded.value = false
        // With a null store the draft becomes null, but the load is still marked done.
        localDraft.value = draftStore?.read(replyDraftKey)
        draftLoaded.value = true
    }
}
