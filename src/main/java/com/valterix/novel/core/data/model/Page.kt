package com.valterix.novel.core.data.model

/** One page of a cursor-paged list; a null [nextCursor] means the list has ended. */
data class Page<T>(
    val items: List<T>,
    val nextCursor: String?,
    /** Whether the current user may moderate the listed items, as decided by the server. */
    val canModerate: Boolean = false,
)
