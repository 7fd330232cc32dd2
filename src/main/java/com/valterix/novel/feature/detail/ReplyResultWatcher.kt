/*
 * Collects the reply queue's results until the flow ends or the caller is cancelled. Each result
 * goes to a collector bound to this post, its state and store.
 */
package com.valterix.novel.feature.detail

import com.valterix.novel.core.prefs.DraftStore

internal class ReplyResultWatcher(
    private val replyQueue: ReplyPublishQueue,
    private val postId: String,
    private val uiState: PostDetailState,
    private val draftStore: DraftStore?,
    private val onReplied: () -> Unit,
) {
    suspend fun watch() {
        replyQueue.results.collect(
            ReplyResultCollector(
                postId = postId,
                uiState = uiState,
                draftStore = draftStore,
                onReplied = onReplied,
            ),
        )
    }
}
