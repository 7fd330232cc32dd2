package com.valterix.novel.core.data

import com.valterix.novel.core.data.model.RankingPeriod
import com.valterix.novel.core.data.model.RankingSnapshot
import com.valterix.novel.core.ui.components.BookGenre

/** Book and post rankings; a null snapshotId asks for the latest snapshot. */
interface RankingRepository {
    suspend fun getBookRanking(
        period: RankingPeriod,
        genres: Set<BookGenre>,
        snapshotId: String?,
        cursor: String?,
    ): ApiResult<RankingSnapshot>
    suspend fun getPostRanking(snapshotId: String?, cursor: String?): ApiResult<RankingSnapshot>
}
