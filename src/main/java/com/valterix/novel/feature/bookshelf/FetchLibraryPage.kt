package com.valterix.novel.feature.bookshelf

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.model.LibraryCategory
import com.valterix.novel.core.data.model.LibraryEntry
import com.valterix.novel.core.data.model.LibraryQuery
import com.valterix.novel.core.data.model.LibrarySort
import com.valterix.novel.core.data.model.LibraryWordRange
import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.data.model.SortDirection

// 分页拉取书库条目。关键字先 trim，空白时不按关键字过滤。
internal suspend fun fetchLibraryPage(
    repository: BookRepository,
    query: String,
    category: LibraryCategory,
    finishedOnly: Boolean,
    serialStatus: String?,
    platform: String?,
    updatedWithinDays: Int?,
    wordRange: LibraryWordRange?,
    sort: LibrarySort,
    cursor: String?,
): ApiResult<Page<LibraryEntry>> =
    repository.queryLibrary(
        LibraryQuery(
            q = query.trim().takeIf { it.isNotBlank() },
            genres = category.wire?.let { setOf(it) },
            finishedOnly = finishedOnly,
            serialStatus = serialStatus,
            platforms = platform?.let { setOf(it) },
            updatedWithinDays = updatedWithinDays,
            wordRange = wordRange,
            sort = sort,
            direction = SortDirection.DESC,
            cursor = cursor,
        ),
        pageSize = 50,
    )
