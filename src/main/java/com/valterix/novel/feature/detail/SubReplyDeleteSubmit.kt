/*
 * Deletes one sub-reply through the moderation repository. It records the result in the
 * sub-reply's own submitting and error fields rather than the floor moderation ones.
 */
package com.valterix.novel.feature.detail

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.ModerationRepository

/** 执行删除楼下回复并回填 UI 状态:成功清目标、写 toast、[PostDetailState.sheetRefreshToken] +1 并回调 onReplied;
 *  失败写 [PostDetailState.subReplyDeleteError]。 */
internal suspend fun subReplyDeleteSubmit(
    repo: ModerationRepository, content: PostSubReplyContent, reason: String,
    uiState: PostDetailState, onReplied: () -> Unit,
) {
    val result = repo.deleteReply(content.replyId, reason)
    uiState.subReplyDeleteSubmitting = false
    when (result) {
        is ApiResult.Success -> {
            uiState.subReplyDeleteTarget = null; uiState.moderationToast = "已删除该回复"
            // The token is incremented on each success, so anything keyed on it sees a new value.
            uiState.sheetRefreshToken++; onReplied()
        }
        is ApiResult.Failure -> uiState.subReplyDeleteError = result.error.message
    }
}
