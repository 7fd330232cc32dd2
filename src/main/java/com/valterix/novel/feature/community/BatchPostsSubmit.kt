/*
 * Sends the selected post IDs to the moderation repository as one batch request and publishes the
 * outcome through the caller's Compose state holders. selectedPostIds is only read here and is
 * never cleared.
 */
package com.valterix.novel.feature.community

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.ModerationRepository
import com.valterix.novel.core.data.model.BatchAction
import com.valterix.novel.core.data.model.BatchModerationResult

internal suspend fun submitBatchPosts(
    repository: ModerationRepository,
    action: BatchAction,
    reason: String,
    emailCode: String,
    target: String?,
    selectedPostIds: MutableState<List<String>>,
    batchSubmitting: MutableState<Boolean>,
    pendingBatchAction: MutableState<BatchAction?>,
    batchResult: MutableState<BatchModerationResult?>,
    batchError: MutableState<String?>,
) {
    when (val result = repository.batchPosts(selectedPostIds.value, action, reason, emailCode, target)) {
        is ApiResult.Success -> {
            batchSubmitting.value = false
            // On success the pending action is cleared before the result is stored, so nothing is
            // still pending once the result appears.
            pendingBatchAction.value = null
            batchResult.value = result.data
        }
        is ApiResult.Failure -> {
            batchSubmitting.value = false
            // On failure, pendingBatchAction and batchResult stay as they were, and only the error
            // message and the submitting flag change.
            batchError.value = result.error.message
        }
    }
}
