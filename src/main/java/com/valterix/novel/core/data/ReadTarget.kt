package com.valterix.novel.core.data

/** Where to read a book: an app scheme or a web page, with a web fallback. */
data class ReadTarget(
    val kind: ReadKind,
    val url: String,
    val fallbackUrl: String,
    val platformName: String?,
)

enum class ReadKind {
    SCHEME,
    WEB,
}
