package com.valterix.novel.feature.discover

import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.model.Book
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Mutex

/** Fetches the missing rank-target metadata concurrently, each request going through [gate]. */
internal suspend fun CoroutineScope.fetchMissingBooks(
    missing: List<String>,
    gate: Mutex,
    bookRepository: BookRepository,
): List<Pair<String, Book?>> =
    missing.map { ref -> async { fetchBook(gate, ref, bookRepository) } }.awaitAll()
