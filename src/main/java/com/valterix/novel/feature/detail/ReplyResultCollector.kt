/*
 * Applies reply publish results to this post's detail state. Each result is routed by channel:
 * sheet replies update the sheet flags, and every other channel updates the main composer state.
 */
package com.valterix.novel.feature.detail

import com.valterix.novel.core.prefs.DraftStore
import kotlinx.coroutines.flow.FlowCollector

internal class ReplyResultCollector(
    private val postId: String,
    private val uiState: PostDetailState,
    private val draftStore: DraftStore?,
    private val onReplied: () -> Unit,
) : FlowCollector<ReplyPublishResult> {
    override suspend fun emit(result: ReplyPublishResult) {
        // A result for a different post changes nothing.
        if (result.draft.postId != postId) return
        when (result) {
            is ReplyPublishResult.Published -> {
                when (result.draft.channel) {
                    ReplyChannel.SHEET -> {
                        uiState.sheetSubmitting = false
                        // Increasing the token gives observers of the sheet a new value to react
                        // to.
                        uiState.sheetRefreshToken += 1
                    }
                    else -> {
                        uiState.replySubmitting = false
                        uiState.composerTarget = null
                        uiState.clearRestoredDraft()
                        // This clears the entry under "reply:" plus postId, a key built here
                        // rather than passed in like the savers' key.
                        draftStore?.clear("reply:$postId")
                    }
                }
                // Runs for both channels, but only after a successful publish.
                onReplied()
            }
            is ReplyPublishResult.Failed -> {
                when (result.draft.channel) {
                    ReplyChannel.SHEET -> {
                        uiState.sheetSubmitting = false
                        uiState.sheetReplyError = result.message
                    }
                    else -> {
                        uiState.replySubmitting = false
                        uiState.replyError = result.message
                    }
                }
            }
        }
    }
}
