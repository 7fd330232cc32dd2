/*
 * Declares bookshelf access: paged reading, single add and remove, batch removal and listing
 * shelved book ids, all wrapped in ApiResult. getShelf, add and remove must be implemented, while
 * removeBatch and shelfBookIds default to a TARGET_UNAVAILABLE failure.
 */
package com.valterix.novel.core.data

import com.valterix.novel.core.data.model.BookshelfItem
import com.valterix.novel.core.data.model.Page

interface ShelfRepository {
    suspend fun getShelf(cursor: String?, pageSize: Int = 20): ApiResult<Page<BookshelfItem>>
    suspend fun add(bookId: String): ApiResult<Unit>
    suspend fun remove(bookId: String): ApiResult<Unit>
    suspend fun removeBatch(bookIds: List<String>): ApiResult<Int> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持批量移出"))
    suspend fun shelfBookIds(): ApiResult<List<String>> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持书架"))
}
