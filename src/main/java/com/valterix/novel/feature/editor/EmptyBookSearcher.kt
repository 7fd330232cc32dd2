/*
 * Implements BookSearcher with a search that ignores the query and always returns an empty list of
 * books.
 */
package com.valterix.novel.feature.editor

import com.valterix.novel.core.data.model.Book
import com.valterix.novel.feature.detail.BookSearcher

/**
 * 占位搜索：始终返回空列表。
 */
internal object EmptyBookSearcher : BookSearcher {
    override suspend fun search(query: String) = emptyList<Book>()
}
