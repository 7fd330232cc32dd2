/*
 * A BookSearcher whose search returns an empty list for every query.
 */
package com.valterix.novel.feature.detail

import com.valterix.novel.core.data.model.Book

private object EmptyBookSearcher : BookSearcher {
    override suspend fun search(query: String): List<Book> = emptyList()
}
