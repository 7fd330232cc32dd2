/*
 * Reopens the composer with this post's failed reply, unless a composer is open or a submit is
 * running, restoring its draft, target and error message.
 */
package com.valterix.novel.feature.detail

internal class FailedReplyRestorer(
    private val replyQueue: ReplyPublishQueue,
    private val postId: String,
    private val uiState: PostDetailState,
) {
    fun restore() {
        val failed = replyQueue.failed[postId] ?: return
        if (uiState.composerTarget != null || uiState.replySubmitting) return
        val draft = failed.draft
        // A draft with no floor number gets the post-level label.
        val prefix = if (draft.floorNo == null) "回复帖子" else "回复楼层 ${draft.floorNo}"
        uiState.restoredDraft = draft
        uiState.composerTarget = draft.toTarget(prefix)
        uiState.replyError = failed.message
    }
}
