/*
 * Flips a target's like state through the opposite repository call, then bumps a Compose state
 * counter.
 */
package com.valterix.novel.navigation

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.CommunityRepository

/** 点赞 / 取消赞，然后递增 [likeReloadToken]。点赞错误被吞掉。 */
internal suspend fun toggleLike(
    liked: Boolean,
    repository: CommunityRepository,
    detailPostId: String,
    targetType: String,
    targetId: String,
    likeReloadToken: MutableState<Int>,
) {
    if (liked) {
        repository.unlike(detailPostId, targetType, targetId)
    } else {
        repository.like(detailPostId, targetType, targetId)
    }
    // This runs whatever the repository call returned, so the counter changes even if the like
    // request failed.
    likeReloadToken.value = likeReloadToken.value + 1
}
