/*
 * Re-fetches the post ranking and writes the outcome into the caller's Compose states, then clears
 * the refreshing flag on either result.
 */
package com.valterix.novel.feature.discover

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiError
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.RankingRepository
import com.valterix.novel.core.data.model.RankingSnapshot

internal suspend fun refreshHotPosts(
    repository: RankingRepository,
    snapshotState: MutableState<RankingSnapshot?>,
    loadErrorState: MutableState<ApiError?>,
    refreshHintState: MutableState<String?>,
    refreshingState: MutableState<Boolean>,
) {
    when (val fresh = repository.getPostRanking(null, null)) {
        is ApiResult.Success -> {
            // Success replaces the snapshot and clears any load error; failure keeps the snapshot,
            // setting only the hint.
            snapshotState.value = fresh.data
            loadErrorState.value = null
        }
        is ApiResult.Failure -> refreshHintState.value = fresh.error.message
    }
    refreshingState.value = false
}
