package com.valterix.novel.feature.discover

import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.model.Book
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/** Fetches the missing rank-target metadata concurrently, each request going through [gate]. */
internal suspend fun CoroutineScope.fetchMissingBooks(
    missing: List<String>,
    gate: Semaphore,
    bookRepository: BookRepository,
): List<Pair<String, Book?>> =
    missing.map { ref -> async { fetchBookForId(gate, ref, bookRepository) } }.awaitAll()
