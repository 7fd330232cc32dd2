package com.valterix.novel.core.data.model

import com.valterix.novel.core.ui.components.BookGenre

/** A book of the library. */
data class Book(
    val bookId: String,
    val title: String,
    val author: String,
    val genre: BookGenre = BookGenre.UNKNOWN,
    val coverUrl: String? = null,
    val wordCount: Long? = null,
    val wordCountSource: String? = null,
    val ratingSummary: RatingSummary = RatingSummary(average = null, count = 0),
    val sourcePlatform: String? = null,
    val isOriginal: Boolean = false,
    val summary: String? = null,
    /** The current user's own score; null when not rated. */
    val myRating: Int? = null,
)

/** Readers' ratings of a book; [average] is null while nobody has rated it. */
data class RatingSummary(
    val average: Double?,
    val count: Int,
)

/** One book of the library listing. */
data class LibraryEntry(
    val book: Book,
)
