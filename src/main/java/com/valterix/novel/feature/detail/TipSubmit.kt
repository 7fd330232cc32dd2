/*
 * Sends a tip for a post, or for one reply when the scope has a replyId, through the repository
 * and writes the result into caller-owned Compose states. Success sets a message and failure sets
 * the error text. Either way submitting is cleared; this function never sets it to true.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.PostWriteRepository

import java.util.UUID

internal suspend fun submitTip(
    repository: PostWriteRepository,
    postId: String,
    scope: TipScope,
    amount: MutableIntState,
    reason: MutableState<String>,
    success: MutableState<String?>,
    submitting: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    val points = amount.intValue
    when (
        val result =
            repository.tip(
                postId = postId,
                amount = points,
                idempotencyKey = UUID.randomUUID().toString(),
                reason = reason.value.trim().ifEmpty { null },
                replyId = scope.replyId,
            )
    ) {
        is ApiResult.Success -> {
            // The floor scope names the floor's author; any other scope names the post's author.
            success.value =
                if (scope.isFloor) {
                    "已打赏 ${amount.intValue} 积分给该楼层的作者"
                } else {
                    "已打赏 ${amount.intValue} 积分给楼主"
                }
            submitting.value = false
        }

        is ApiResult.Failure -> {
            // On failure the success state is left as it was.
            error.value = result.error.message
            submitting.value = false
        }
    }
}
