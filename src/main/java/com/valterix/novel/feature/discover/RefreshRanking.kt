/*
 * Works only through the caller's Compose state holders and cache: one repository call decides
 * which states change, and the refreshing flag is cleared last.
 */
package com.valterix.novel.feature.discover

import androidx.compose.runtime.MutableState

import com.valterix.novel.core.data.ApiError
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.RankingRepository
import com.valterix.novel.core.data.model.RankingPeriod
import com.valterix.novel.core.data.model.RankingSnapshot
import com.valterix.novel.core.ui.components.BookGenre

/**
 * 拉取排行榜快照：成功时写入快照与缓存并清除错误，失败时给出刷新提示，最后结束刷新状态。
 * 缓存键为 `周期|排序后的题材名（逗号分隔）`。
 */
internal suspend fun refreshRanking(
    repository: RankingRepository,
    period: RankingPeriod,
    genres: Set<BookGenre>,
    cache: RankingSnapshotCache,
    snapshot: MutableState<RankingSnapshot?>,
    loadError: MutableState<ApiError?>,
    refreshHint: MutableState<String?>,
    refreshing: MutableState<Boolean>,
) {
    when (val result = repository.getBookRanking(period, genres, null, null)) {
        is ApiResult.Success -> {
            snapshot.value = result.data
            // Sorting the genre names makes the key independent of set order: genres named Z and A
            // give "…|A,Z", and an empty set leaves nothing after the bar.
            cache.put(
                period.name + "|" + genres.map { it.name }.sorted().joinToString(","),
                result.data,
            )
            // A failure touches neither loadError nor snapshot, so their earlier values stay in
            // place beside the hint.
            loadError.value = null
        }
        is ApiResult.Failure -> refreshHint.value = result.error.message
    }
    refreshing.value = false
}
