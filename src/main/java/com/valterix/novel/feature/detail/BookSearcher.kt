/*
 * Declares a suspending search that returns the books matching a query string.
 */
package com.valterix.novel.feature.detail

import com.valterix.novel.core.data.model.Book

interface BookSearcher {
    suspend fun search(query: String): List<Book>
}
