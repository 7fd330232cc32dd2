package com.valterix.novel.core.data.model

data class BookshelfItem(
    val bookId: String,
)
