package com.valterix.novel.core.data

/** A book recommended in a post or reply, with the recommender's reason. */
data class BookCardDraft(
    val bookId: String,
    val reason: String?,
)
