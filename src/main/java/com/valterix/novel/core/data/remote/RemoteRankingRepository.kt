package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.RankingRepository
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.data.propagate
import com.valterix.novel.core.data.model.RankingPeriod
import com.valterix.novel.core.data.model.RankingSnapshot
import com.valterix.novel.core.network.ApiCall
import com.valterix.novel.core.network.NovelApi
import com.valterix.novel.core.ui.components.BookGenre

class RemoteRankingRepository(private val api: NovelApi) : RankingRepository {

    override suspend fun getBookRanking(
        period: RankingPeriod,
        genres: Set<BookGenre>,
        snapshotId: String?,
        cursor: String?,
    ): ApiResult<RankingSnapshot> {
        // Only the first selected genre is sent to the server.
        val genreWire = genres.firstOrNull()?.toWire()
        // The period is sent by its enum name, and the page size is always BOOK_RANKING_PAGE_SIZE.
        val result = ApiCall.execute {
            api.bookRanking(
                period.name,
                genreWire,
                snapshotId,
                cursor,
                BOOK_RANKING_PAGE_SIZE,
            )
        }
        // When getOrNull gives null, the method returns early with the original outcome, retyped
        // by propagate.
        val dto = result.getOrNull() ?: return result.propagate()
        return ApiResult.Success(dto.toDomain())
    }

    /**
     * Unlike the book ranking, this sends no period, genre or page size, only the snapshot id and
     * cursor.
     */
    override suspend fun getPostRanking(snapshotId: String?, cursor: String?): ApiResult<RankingSnapshot> {
        val result = ApiCall.execute {
            api.postRanking(snapshotId, cursor)
        }
        val dto = result.getOrNull() ?: return result.propagate()
        return ApiResult.Success(dto.toDomain())
    }
}
