/*
 * Loads one book under a semaphore permit, so the gate caps concurrent loads.
 */
package com.valterix.novel.feature.discover

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.model.Book
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun fetchBookForId(
    gate: Semaphore,
    id: String,
    repository: BookRepository,
): Pair<String, Book?> =
    gate.withPermit {
        // Non-success results become null; the id stays paired for matching.
        id to (repository.getBook(id) as? ApiResult.Success<Book>)?.data
    }
