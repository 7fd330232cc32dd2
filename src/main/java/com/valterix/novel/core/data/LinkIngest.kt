package com.valterix.novel.core.data

/** What the server read from a pasted share text or link. */
data class LinkPreview(
    val platform: String?,
    val platformName: String?,
    val officialUrl: String?,
    val title: String?,
    val author: String?,
    val coverUrl: String?,
    val summary: String?,
    val wordCount: Long?,
    val wordCountSource: String?,
    /** How much was read: "SHARE_TEXT" means only the share text, not the book page. */
    val sourceLevel: String?,
    val confidence: Double?,
    val warnings: List<String>,
    val duplicate: LinkDuplicate,
)

/** Whether the previewed book is already known: in the library, a candidate, or once removed. */
data class LinkDuplicate(
    val existing: Boolean,
    val bookId: String?,
    val candidateId: String?,
    val restorableBookId: String? = null,
)

/** Adds a previewed book under a genre choice; [requestKey] makes a retry idempotent. */
data class LinkIngest(
    val text: String,
    val choice: String,
    val requestKey: String,
)

data class LinkIngestResult(
    val candidateId: String?,
    val bookId: String?,
    val candidateCreated: Boolean,
    val settled: Boolean,
    val settledNow: Boolean,
    val status: String?,
)
