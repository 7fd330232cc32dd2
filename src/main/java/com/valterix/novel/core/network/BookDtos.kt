/*
 * Defines the book-side JSON: books and library rows, read targets, book comments with nested
 * replies, ratings, votes and ticket quota, comment tips, book submissions, link preview and
 * ingest, and the classification flow. Answers default most fields, so absent keys decode to empty
 * values. Ids and a few required values, such as ReadTargetDto.url and TipItemDto.amount, must be
 * present. Writes that must count once carry their own key in the body:
 * BookSubmissionRequest.idempotencyKey, CommentTipRequest.requestKey and
 * LinkIngestRequest.requestKey.
 */
package com.valterix.novel.core.network

import kotlinx.serialization.Serializable

/**
 * average is nullable and count defaults to 0, so a book with no ratings can decode with no
 * average at all; lowSample is a separate flag the server sets.
 */
@Serializable
data class RatingSummaryDto(
    val average: Double? = null,
    val count: Int = 0,
    val lowSample: Boolean = false,
)

/** A book of the library; [genre] is the wire genre (BookGenre.toWire). */
@Serializable
data class BookDto(
    val bookId: String,
    val title: String,
    val author: String? = null,
    val coverUrl: String? = null,
    val genre: String? = null,
    val wordCount: Int? = null,
    val wordCountSource: String? = null,
    val sourcePlatform: String? = null,
    val serialStatus: String? = null,
    val original: Boolean = false,
    val classic: Boolean = false,
    val summary: String? = null,
    val ratingSummary: RatingSummaryDto = RatingSummaryDto(),
    val myRating: Int? = null,
)

/** One row of a library listing. */
@Serializable
data class LibraryItemDto(
    val book: BookDto,
    val addedAt: String? = null,
)

/**
 * Each count is a Long, and the whole map defaults to empty when the key is absent.
 */
@Serializable
data class GenreCountsDto(val counts: Map<String, Long> = emptyMap())

/**
 * kind defaults to WEB when absent; url has no default and must be present.
 */
@Serializable
data class ReadTargetDto(
    val kind: String = "WEB",
    val url: String,
    val fallbackUrl: String = "",
    val platformName: String? = null,
)

/**
 * replies holds this same type, so a comment nests as deep as the server sends; authorBadges are
 * plain strings, while authorBadgeItems carry a name and an icon.
 */
@Serializable
data class BookCommentDto(
    val commentId: String,
    val content: String = "",
    val createdAt: String? = null,
    val score: Int? = null,
    val authorPublicId: String? = null,
    val authorNickname: String? = null,
    val authorAvatarUrl: String? = null,
    val authorBadges: List<String> = emptyList(),
    val authorBadgeItems: List<BadgeItemDto> = emptyList(),
    val sourceType: String? = null,
    val sourceBooklistTitle: String? = null,
    val fromFloorBook: Boolean = false,
    val images: List<String> = emptyList(),
    val likeCount: Int = 0,
    val likedByMe: Boolean = false,
    val tipAmount: Int = 0,
    val tipCount: Int = 0,
    val replyToNickname: String? = null,
    val replies: List<BookCommentDto> = emptyList(),
)

@Serializable
data class BookCommentPageDto(
    val items: List<BookCommentDto> = emptyList(),
    val nextCursor: String? = null,
    val canModerate: Boolean = false,
)

@Serializable
data class CommentPermissionsDto(val stationMaster: Boolean = false)

@Serializable
data class DeleteCommentReason(val reason: String?)

/**
 * images has no default, so a comment without pictures sends an empty list.
 */
@Serializable
data class CreateCommentRequest(
    val content: String,
    val score: Int?,
    val parentCommentId: String?,
    val images: List<String>,
)

@Serializable
data class PutRatingRequest(val score: Int)

@Serializable
data class RatingResultDto(val myRating: Int)

@Serializable
data class VoteRequest(val amount: Int)

@Serializable
data class VoteResultDto(val remaining: Int)

/**
 * All four numbers default to 0, so a missing quota decodes as zero tickets rather than failing.
 */
@Serializable
data class TicketQuotaDto(
    val todayQuota: Int = 0,
    val balance: Int = 0,
    val used: Int = 0,
    val quotaLevel: Int = 0,
)

@Serializable
data class LikeCommentRequest(val liked: Boolean)

@Serializable
data class CommentLikeResultDto(val likeCount: Int, val liked: Boolean = false)

/**
 * requestKey travels in the body, while NovelApi.tipComment also sends an Idempotency-Key header.
 */
@Serializable
data class CommentTipRequest(val amount: Int, val reason: String?, val requestKey: String)

/**
 * tipId, senderPublicId and amount have no default, so one item missing any of them fails the
 * whole TipPageDto.
 */
@Serializable
data class TipItemDto(
    val tipId: String,
    val senderPublicId: String,
    val senderName: String? = null,
    val amount: Int,
    val reason: String? = null,
    val replyId: String? = null,
    val createdAt: String? = null,
)

/** Tips received by a post, floor or comment. */
@Serializable
data class TipPageDto(
    val totalReceived: Int = 0,
    val items: List<TipItemDto> = emptyList(),
    val nextCursor: String? = null,
)

/**
 * Besides title, genre and idempotencyKey are the only non-null fields; submitBook and
 * submitCorrection both send this type.
 */
@Serializable
data class BookSubmissionRequest(
    val title: String,
    val author: String?,
    val sourcePlatform: String?,
    val officialUrl: String?,
    val coverUrl: String?,
    val summary: String?,
    val wordCount: Int?,
    val wordCountSource: String?,
    val genre: String,
    val reason: String?,
    val idempotencyKey: String,
)

@Serializable
data class SubmissionResultDto(val submissionId: String)

@Serializable
data class LinkPreviewRequest(val text: String)

@Serializable
data class LinkDuplicateDto(
    val existing: Boolean = false,
    val bookId: String? = null,
    val candidateId: String? = null,
    val restorableBookId: String? = null,
)

/**
 * wordCount is a Long here, while BookDto.wordCount is an Int.
 */
@Serializable
data class LinkPreviewDto(
    val platform: String? = null,
    val platformName: String? = null,
    val officialUrl: String? = null,
    val title: String? = null,
    val author: String? = null,
    val coverUrl: String? = null,
    val summary: String? = null,
    val wordCount: Long? = null,
    val wordCountSource: String? = null,
    val sourceLevel: String? = null,
    val confidence: Double? = null,
    val warnings: List<String> = emptyList(),
    val duplicate: LinkDuplicateDto? = null,
)

@Serializable
data class LinkIngestRequest(val text: String, val choice: String, val requestKey: String)

/**
 * candidateCreated, settled and settledNow default to false, so an answer that omits them reads as
 * nothing settled.
 */
@Serializable
data class LinkIngestResultDto(
    val candidateId: String? = null,
    val bookId: String? = null,
    val candidateCreated: Boolean = false,
    val settled: Boolean = false,
    val settledNow: Boolean = false,
    val status: String? = null,
)

/** A classification candidate: a book waiting for the community to settle its genre. */
@Serializable
data class CandidateViewDto(
    val candidateId: String,
    val bookId: String? = null,
    val title: String = "",
    val author: String? = null,
    val coverUrl: String? = null,
    val summary: String? = null,
    val status: String? = null,
    val statusVersion: Long = 0,
    val suggestionCount: Int = 0,
    val myChoice: String? = null,
    val createdAt: String? = null,
)

@Serializable
data class ClassificationContextDto(
    val classified: Boolean = false,
    val candidate: CandidateViewDto? = null,
)

@Serializable
data class ClassificationReportRequest(val choice: String, val reason: String)

/** [groupId] carries the candidate's statusVersion. */
@Serializable
data class ClassificationSuggestionRequest(val decision: String, val groupId: Long, val reason: String)

/**
 * choice is the only required field here; the author fields are nullable.
 */
@Serializable
data class ClassificationOpinionDto(
    val publicId: String? = null,
    val nickname: String? = null,
    val choice: String,
    val reason: String? = null,
    val createdAt: String? = null,
)

@Serializable
data class ClassificationSuggestionDto(
    val candidateId: String,
    val bookId: String? = null,
    val title: String = "",
    val choice: String,
    val reason: String? = null,
    val status: String? = null,
    val createdAt: String? = null,
)
