/*
 * Loads the myModeration value for the post's community into the detail state.
 */
package com.valterix.novel.feature.detail

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.ModerationRepository

internal suspend fun loadMyModeration(
    uiState: PostDetailState,
    moderationRepository: ModerationRepository?,
    postCommunityId: String,
) {
    // Cleared first so a stale value never survives a skipped or failed load.
    uiState.myModeration = null
    if (moderationRepository == null || postCommunityId.isBlank()) return
    // Any result that is not ApiResult.Success leaves it null.
    uiState.myModeration = (moderationRepository.myModeration(postCommunityId) as? ApiResult.Success)?.data
}
