/*
 * Implements the shelf repository over the remote API: methods wrap NovelApi calls in ApiCall and
 * map successful responses to domain values, while failures are returned unchanged.
 */
package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.ShelfRepository
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.data.propagate
import com.valterix.novel.core.data.model.BookshelfItem
import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.network.ApiCall
import com.valterix.novel.core.network.NovelApi
import com.valterix.novel.core.network.ShelfBatchRequestDto

class RemoteShelfRepository(private val api: NovelApi) : ShelfRepository {

    override suspend fun getShelf(cursor: String?, pageSize: Int): ApiResult<Page<BookshelfItem>> {
        val result = ApiCall.execute { api.shelf(cursor = cursor, pageSize = pageSize) }
        // Failures are passed on unchanged
        val page = result.getOrNull() ?: return result.propagate()
        return ApiResult.Success(Page(page.items.map { dto -> dto.toDomain() }, page.nextCursor))
    }

    /**
     * add and remove go through executeUnit, so callers learn only whether the call succeeded.
     */
    override suspend fun add(bookId: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.addShelf(bookId) }

    override suspend fun remove(bookId: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.removeShelf(bookId) }

    override suspend fun removeBatch(bookIds: List<String>): ApiResult<Int> {
        // An empty list returns zero removed without making any network request.
        if (bookIds.isEmpty()) return ApiResult.Success(0)
        // On success only the response's removed count is returned.
        return when (val result = ApiCall.execute { api.removeShelfBatch(ShelfBatchRequestDto(bookIds)) }) {
            is ApiResult.Success -> ApiResult.Success(result.data.removed)
            is ApiResult.Failure -> result
        }
    }

    /**
     * Unwraps the response to its bookIds list.
     */
    override suspend fun shelfBookIds(): ApiResult<List<String>> =
        when (val result = ApiCall.execute { api.shelfBookIds() }) {
            is ApiResult.Success -> ApiResult.Success(result.data.bookIds)
            is ApiResult.Failure -> result
        }
}
