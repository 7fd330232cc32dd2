package com.valterix.novel.core.data

import com.valterix.novel.core.ui.components.BookGenre

/** A new book, or a correction to one, as sent for review. */
data class BookSubmission(
    val title: String,
    val author: String,
    val sourcePlatform: String?,
    val officialUrl: String?,
    val coverUrl: String?,
    val summary: String?,
    val wordCount: Int?,
    val wordCountSource: String?,
    val genre: BookGenre,
    val reason: String?,
)
