/*
 * Bans one book through the moderation repository and writes the outcome back into the shared post
 * detail state.
 */
package com.valterix.novel.feature.detail

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.ModerationRepository

/** 执行屏蔽书籍并回填 UI 状态:成功清 banTarget 并写 toast;失败写 moderationError。 */
internal suspend fun banBookSubmit(
    repo: ModerationRepository, postCommunityId: String, ban: FloorBook, reason: String,
    uiState: PostDetailState,
) {
    val result = repo.banBook(postCommunityId, ban.bookId, reason)
    // The flag is cleared before branching, so it resets on both success and failure.
    uiState.moderationSubmitting = false
    when (result) {
        is ApiResult.Success -> { uiState.banTarget = null; uiState.moderationToast = "已屏蔽《${ban.title}》" }
        is ApiResult.Failure -> uiState.moderationError = result.error.message
    }
}
