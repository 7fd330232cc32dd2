/*
 * Serializable data classes for community, post, floor, tip, report, notification, ranking and
 * shelf traffic, each field mapped to a snake_case key when used with NovelJson (nextCursor is
 * read from next_cursor). Response types give most fields defaults, so a missing key decodes as an
 * empty list, zero, false or null and only the identifiers fail when absent. Request types mostly
 * have no defaults, so callers must pass every list, empty when nothing is attached. Post lists
 * are paged by cursor and tied to the contextVersion from CommunityHomeDto, while floors are paged
 * through FloorPageDto's hasMore flag.
 */
package com.valterix.novel.core.network

import kotlinx.serialization.Serializable

/**
 * Only id and name lack defaults, so a response missing either fails to decode; an absent
 * totalPosts stays null rather than becoming zero.
 */
@Serializable
data class CommunityDto(
    val id: String,
    val name: String,
    val description: String? = null,
    val avatarUrl: String? = null,
    val totalPosts: Long? = null,
)

/** Head of a community's post list; [contextVersion] is sent back with every page request. */
@Serializable
data class CommunityHomeDto(
    val community: CommunityDto,
    val contextVersion: Long = 0,
    val pinnedPosts: List<PostSummaryDto> = emptyList(),
)

/** A page tied to the [contextVersion] of the list it was cut from. */
@Serializable
data class VersionedPageDto<T>(
    val items: List<T> = emptyList(),
    val nextCursor: String? = null,
    val contextVersion: Long = 0,
)

/**
 * One post as it appears in a list. Only postId and communityId are required. Its counts are Int,
 * while the floor types carry like counts as Long. pinScope is kept as a raw string beside the
 * isPinned flag.
 */
@Serializable
data class PostSummaryDto(
    val postId: String,
    val communityId: String,
    val title: String = "",
    val authorName: String? = null,
    val authorPublicId: String? = null,
    val authorAvatarUrl: String? = null,
    val authorLevel: Int = 0,
    val contentPreview: String? = null,
    val images: List<String> = emptyList(),
    val replyCount: Int = 0,
    val likeCount: Int = 0,
    val tipCount: Int = 0,
    val tipAmount: Int = 0,
    val isPinned: Boolean = false,
    val pinScope: String? = null,
    val isEssence: Boolean = false,
    val publishedAt: String? = null,
    val lastReplyAt: String? = null,
)

/** A book recommended on a floor; [reason] is the recommender's words. */
@Serializable
data class FloorBookViewDto(
    val bookId: String,
    val title: String,
    val reason: String? = null,
    val author: String? = null,
    val coverUrl: String? = null,
    val genre: String? = null,
    val wordCount: Int? = null,
    val wordCountSource: String? = null,
    val sourcePlatform: String? = null,
    val original: Boolean = false,
    val classic: Boolean = false,
    val ratingAverage: Double? = null,
    val ratingCount: Int? = null,
    val lowSample: Boolean = false,
)

/** A floor (or, inside [children], a sub-reply) of a post. */
@Serializable
data class ReplyViewDto(
    val replyId: String,
    val floorNo: Int = 0,
    val author: AuthorDto? = null,
    val publishedAt: String? = null,
    val content: String = "",
    val mentions: List<MentionDto> = emptyList(),
    val images: List<String> = emptyList(),
    val books: List<FloorBookViewDto> = emptyList(),
    val likeCount: Long = 0,
    val likedByMe: Boolean = false,
    val tipAmount: Int = 0,
    val tipCount: Int = 0,
    val replyToNick: String? = null,
    val deleted: Boolean = false,
    val children: List<ReplyViewDto> = emptyList(),
    val childTotal: Int = 0,
)

/** A post with its main floor and the first page of floors. */
@Serializable
data class PostDetailViewDto(
    val postId: String,
    val title: String = "",
    val content: String = "",
    val author: AuthorDto? = null,
    val publishedAt: String? = null,
    val mentions: List<MentionDto> = emptyList(),
    val images: List<String> = emptyList(),
    val floorBooks: List<FloorBookViewDto> = emptyList(),
    val mainLikeCount: Long = 0,
    val mainLikedByMe: Boolean = false,
    val tipAmount: Int = 0,
    val tipCount: Int = 0,
    val replyCount: Int = 0,
    val replies: List<ReplyViewDto> = emptyList(),
)

/**
 * A further page of floors with no cursor: hasMore says whether another request is worth making,
 * and newestFloorNo and remainingCount read as 0 when the server leaves them out.
 */
@Serializable
data class FloorPageDto(
    val floors: List<ReplyViewDto> = emptyList(),
    val hasMore: Boolean = false,
    val newestFloorNo: Int = 0,
    val remainingCount: Int = 0,
)

/**
 * Both fields are required. likeCount is Int here but Long on ReplyViewDto and PostDetailViewDto,
 * so copying it into those needs widening.
 */
@Serializable
data class LikeResultDto(val liked: Boolean, val likeCount: Int)

/**
 * reason is nullable with no default, so callers must pass it. Under NovelJson's explicitNulls =
 * false a null reason is left out of the body rather than sent as null.
 */
@Serializable
data class BookCardRequestDto(val bookId: String, val reason: String?)

/**
 * A booklist attached to a post or reply, referenced by id only.
 */
@Serializable
data class BooklistCardRequestDto(val booklistId: String)

/**
 * Every field must be given. A post can carry books both as bookCards with reasons and as bare
 * bookIds, alongside booklists and image URLs.
 */
@Serializable
data class CreatePostRequest(
    val communityId: String,
    val title: String,
    val content: String,
    val images: List<String>,
    val bookCards: List<BookCardRequestDto>,
    val bookIds: List<String>,
    val booklists: List<BooklistCardRequestDto>,
)

/**
 * Identifier of the post the server created.
 */
@Serializable
data class CreatePostResultDto(val postId: String)

/**
 * parentReplyId and replyToReplyId are both nullable with no default. When null they are omitted
 * from the JSON rather than sent.
 */
@Serializable
data class CreateReplyRequest(
    val content: String,
    val parentReplyId: String?,
    val replyToReplyId: String?,
    val images: List<String>,
    val booklists: List<BooklistCardRequestDto>,
    val bookCards: List<BookCardRequestDto>,
    val bookIds: List<String>,
)

/**
 * Identifier of the reply the server created.
 */
@Serializable
data class CreateReplyResultDto(val replyId: String)

/** A tip on a post, or on one of its floors when [replyId] is set. */
@Serializable
data class TipRequest(val amount: Int, val reason: String? = null, val replyId: String?)

/**
 * A response without eligible reads as not eligible, because the flag defaults to false. Balances
 * and minRetain default to 0.
 */
@Serializable
data class TipPreviewDto(
    val eligible: Boolean = false,
    val ineligibleReason: String? = null,
    val senderBalance: Int = 0,
    val senderBalanceAfter: Int = 0,
    val minRetain: Int = 0,
)

/**
 * senderBalanceAfter reads as 0 when the server omits it.
 */
@Serializable
data class TipResultDto(val tipId: String, val senderBalanceAfter: Int = 0)

/**
 * targetType and reasonCode are free strings with no client-side check. A null detail is omitted
 * from the body.
 */
@Serializable
data class ReportRequest(
    val targetType: String,
    val targetId: String,
    val reasonCode: String,
    val detail: String?,
)

/**
 * Identifier of the report the server filed.
 */
@Serializable
data class ReportResultDto(val reportId: String)

/**
 * Only notificationId is required. The target fields postId, replyId, floorNo, bookId and
 * commentId are each optional, and any of them may be absent.
 */
@Serializable
data class NotificationDto(
    val notificationId: String,
    val type: String = "",
    val title: String? = null,
    val content: String? = null,
    val createdAt: String? = null,
    val readAt: String? = null,
    val actorPublicId: String? = null,
    val actorNickname: String? = null,
    val actorAvatarUrl: String? = null,
    val postId: String? = null,
    val replyId: String? = null,
    val floorNo: Int? = null,
    val bookId: String? = null,
    val commentId: String? = null,
)

/**
 * A missing unread_count key reads as 0.
 */
@Serializable
data class UnreadCountDto(val unreadCount: Int = 0)

/**
 * Ids of the notifications to mark as read.
 */
@Serializable
data class MarkReadRequest(val ids: List<String>)

/**
 * refId and rank are required; score defaults to 0.0.
 */
@Serializable
data class RankItemDto(
    val refId: String,
    val rank: Int,
    val score: Double = 0.0,
    val title: String? = null,
    val communityId: String? = null,
)

/**
 * One page of a ranking snapshot. A null nextCursor, whether sent as null or left out, ends
 * paging.
 */
@Serializable
data class RankingSnapshotDto(
    val snapshotId: String,
    val period: String? = null,
    val generatedAt: String? = null,
    val items: List<RankItemDto> = emptyList(),
    val nextCursor: String? = null,
)

/**
 * A shelf entry in which only bookId is required.
 */
@Serializable
data class ShelfItemDto(
    val bookId: String,
    val title: String = "",
    val author: String? = null,
    val coverUrl: String? = null,
    val genre: String? = null,
    val addedAt: String? = null,
)

/**
 * The book ids a shelf batch call acts on.
 */
@Serializable
data class ShelfBatchRequestDto(val bookIds: List<String>)

/**
 * Number of books the batch removed; 0 when the field is absent.
 */
@Serializable
data class ShelfBatchResultDto(val removed: Int = 0)

/**
 * All book ids on the shelf. An absent list decodes as empty.
 */
@Serializable
data class ShelfBookIdsDto(val bookIds: List<String> = emptyList())
