/*
 * Holds one bookshelf entry; only its bookId is required, and the other fields default to empty or
 * null.
 */
package com.valterix.novel.core.data.model

data class BookshelfItem(
    val bookId: String,
    val title: String = "",
    val author: String? = null,
    val coverUrl: String? = null,
)
