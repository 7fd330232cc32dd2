/*
 * Maps one floor moderation action to a single repository call. It then clears the submitting flag
 * and writes the result into the detail state. Only a success clears the pending action and target
 * and fires the callback.
 */
package com.valterix.novel.feature.detail

import com.valterix.novel.core.data.ApiError
import com.valterix.novel.core.data.ApiErrorCode
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.ModerationRepository

/** 执行一次楼层治理动作并回填 UI 状态:成功清 pendingFloorAction / manageTarget、写 toast 并回调 [onReplied];
 *  失败写 moderationError。取消置顶类动作使用仓库默认的置顶范围。 */
internal suspend fun floorModerationSubmit(
    action: FloorModAction,
    target: FloorModTarget,
    repo: ModerationRepository,
    postId: String,
    reason: String,
    targetCommunityId: String?,
    uiState: PostDetailState,
    onReplied: () -> Unit,
) {
    // The when is an expression, so every action must yield an ApiResult that is handled once
    // below.
    val result = when (action) {
        FloorModAction.DELETE ->
            if (target.isMain) repo.deletePost(postId, reason) else repo.deleteReply(target.replyId, reason)
        FloorModAction.PIN -> repo.pinPost(postId, pinned = true, reason = reason, scope = "COMMUNITY")
        // Unpin passes no scope, so both unpin actions make the same call.
        FloorModAction.UNPIN -> repo.pinPost(postId, pinned = false, reason = reason)
        FloorModAction.PIN_GLOBAL -> repo.pinPost(postId, pinned = true, reason = reason, scope = "GLOBAL")
        FloorModAction.UNPIN_GLOBAL -> repo.pinPost(postId, pinned = false, reason = reason)
        FloorModAction.ESSENCE -> repo.essencePost(postId, essence = true, reason = reason)
        FloorModAction.UNESSENCE -> repo.essencePost(postId, essence = false, reason = reason)
        // With no target community chosen, a validation failure is built locally and the
        // repository is never called.
        FloorModAction.MOVE ->
            if (targetCommunityId == null) ApiResult.Failure(ApiError(ApiErrorCode.VALIDATION_FAILED, "请选择目标版块"))
            else repo.movePost(postId, targetCommunityId, reason)
    }
    uiState.moderationSubmitting = false
    when (result) {
        is ApiResult.Success -> {
            uiState.pendingFloorAction = null; uiState.manageTarget = null
            uiState.moderationToast = "已${action.label()}"
            // The callback runs only after the state updates above are in place.
            onReplied()
        }
        is ApiResult.Failure -> uiState.moderationError = result.error.message
    }
}
