package com.valterix.novel.core.data.model

/** A badge shown next to an author's name. Codes starting with "LEVEL_LV" are level badges. */
data class AuthorBadge(
    val code: String,
    val name: String,
    val iconUrl: String?,
)
