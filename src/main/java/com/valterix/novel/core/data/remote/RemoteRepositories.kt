/*
 * Converts domain models into network requests and network DTOs back into domain values, and
 * builds the multipart part for image uploads. Submissions and link ingests become request
 * objects, while preview and ingest DTOs become domain values. A missing duplicate block is read
 * as "no existing duplicate". Upload byte counts are reported to the caller as a fraction from 0
 * to 1.
 */
package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.BookSubmission
import com.valterix.novel.core.data.LinkDuplicate
import com.valterix.novel.core.data.LinkIngest
import com.valterix.novel.core.data.LinkIngestResult
import com.valterix.novel.core.data.LinkPreview
import com.valterix.novel.core.data.model.AccountStatus
import com.valterix.novel.core.network.BookSubmissionRequest
import com.valterix.novel.core.network.LinkIngestRequest
import com.valterix.novel.core.network.LinkIngestResultDto
import com.valterix.novel.core.network.LinkPreviewDto
import com.valterix.novel.core.network.ProgressRequestBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import java.util.UUID

internal fun buildImagePart(
    bytes: ByteArray,
    mimeType: String,
    fileNamePrefix: String,
    onProgress: (Float) -> Unit
): MultipartBody.Part {
    // The extension comes from a substring match on the MIME type, so "image/png" gives png and
    // any type without png or webp, such as "image/gif", falls back to jpg.
    val ext = when {
        mimeType.contains("png") -> "png"
        mimeType.contains("webp") -> "webp"
        else -> "jpg"
    }
    // Progress is reported only when the total is known and positive, which avoids dividing by
    // zero; for example, 512 of 1024 bytes sent reports 0.5.
    val body = ProgressRequestBody(mimeType.toMediaTypeOrNull(), bytes) { sent, total ->
        if (total > 0) onProgress((sent.toFloat() / total).coerceIn(0f, 1f))
    }
    // The form field is always named "file", and the file name is the prefix plus the derived
    // extension, for example "cover.png".
    return MultipartBody.Part.createFormData("file", "$fileNamePrefix.$ext", body)
}

/**
 * The caller supplies the idempotency key, and the genre is converted to its wire form with
 * toWire.
 */
internal fun BookSubmission.toSubmissionRequest(idempotencyKey: String) =
    BookSubmissionRequest(
        title = title,
        author = author,
        sourcePlatform = sourcePlatform,
        officialUrl = officialUrl,
        coverUrl = coverUrl,
        summary = summary,
        wordCount = wordCount,
        wordCountSource = wordCountSource,
        genre = genre.toWire(),
        reason = reason,
        idempotencyKey = idempotencyKey
    )

internal const val MY_SUGGESTIONS_PAGE_SIZE = 50
internal const val MY_SUGGESTIONS_MAX_PAGES = 60
internal const val BOOK_RANKING_PAGE_SIZE = 100

internal fun LinkPreviewDto.toDomain() =
    LinkPreview(
        platform = platform,
        platformName = platformName,
        officialUrl = officialUrl,
        title = title,
        author = author,
        coverUrl = coverUrl,
        summary = summary,
        wordCount = wordCount,
        wordCountSource = wordCountSource,
        sourceLevel = sourceLevel,
        confidence = confidence,
        warnings = warnings,
        duplicate = duplicate?.let {
            // When the DTO has no duplicate block, the preview gets a LinkDuplicate with existing
            // set to false and null ids.
            LinkDuplicate(it.existing, it.bookId, it.candidateId, it.restorableBookId)
        } ?: LinkDuplicate(false, null, null)
    )

internal fun LinkIngest.toRequest() = LinkIngestRequest(text = text, choice = choice, requestKey = requestKey)

internal fun LinkIngestResultDto.toDomain() =
    LinkIngestResult(
        candidateId = candidateId,
        bookId = bookId,
        candidateCreated = candidateCreated,
        settled = settled,
        settledNow = settledNow,
        status = status
    )

/**
 * The nullable receiver is passed straight to toAccountStatus, so a null string is handled there.
 */
internal fun String?.toAccountStatusOrGuest(): AccountStatus = toAccountStatus(this)

// Deterministic key: the same inputs always yield the same name-based UUID.
internal fun stableKey(candidateId: String, choice: String, reason: String, version: Long): String =
    UUID.nameUUIDFromBytes("$candidateId|$choice|$reason|$version".toByteArray()).toString()
