package com.valterix.novel.core.network

import kotlinx.serialization.Serializable

@Serializable
data class BooklistCreatorDto(
    val publicId: String,
    val nickname: String,
    val avatarUrl: String? = null,
    val badges: List<BadgeItemDto> = emptyList(),
)

/**
 * A booklist as listed and as the head of its detail page. [hidden] and [canModerate] drive the
 * moderator's hide/unhide action.
 */
@Serializable
data class BooklistSummaryDto(
    val booklistId: String,
    val title: String,
    val description: String? = null,
    val itemCount: Int = 0,
    val favoriteCount: Int = 0,
    val coverUrls: List<String> = emptyList(),
    val coverBookIds: List<String> = emptyList(),
    val owner: BooklistCreatorDto,
    val favoritedByMe: Boolean = false,
    val ownedByMe: Boolean = false,
    val hidden: Boolean = false,
    val canModerate: Boolean = false,
)

/** One book in a booklist, with the owner's [reason]. */
@Serializable
data class BooklistItemDto(
    val bookId: String,
    val title: String = "",
    val author: String? = null,
    val coverUrl: String? = null,
    val genre: String? = null,
    val reason: String? = null,
    val addedAt: String? = null,
)

@Serializable
data class BooklistRankItemDto(
    val booklistId: String,
    val title: String? = null,
    val description: String? = null,
    val itemCount: Int = 0,
    val favoriteCount: Int = 0,
    val coverUrls: List<String> = emptyList(),
    val coverBookIds: List<String> = emptyList(),
    val ownerPublicId: String? = null,
    val ownerNickname: String? = null,
    val ownerAvatarUrl: String? = null,
    val ownerBadges: List<BadgeItemDto> = emptyList(),
)

/** One of my booklists, and whether it already holds the book asked about. */
@Serializable
data class ContainingBooklistDto(
    val booklistId: String,
    val title: String,
    val contains: Boolean = false,
)

/** A booklist attached to a post floor. */
@Serializable
data class FloorBooklistCardDto(
    val booklistId: String,
    val title: String = "",
    val description: String? = null,
    val itemCount: Int = 0,
    val favoriteCount: Int = 0,
    val coverUrls: List<String> = emptyList(),
    val ownerNickname: String? = null,
)

/** The booklists attached to one floor of a post; a null [replyId] is the main floor. */
@Serializable
data class PostBooklistCardsDto(
    val replyId: String? = null,
    val booklists: List<FloorBooklistCardDto> = emptyList(),
)

@Serializable
data class BooklistRequest(val title: String, val description: String?)

@Serializable
data class FavoriteResultDto(val favoriteCount: Int)

@Serializable
data class BooklistVisibilityRequest(val visibility: String, val reason: String?)

@Serializable
data class BooklistCommentRequest(val content: String, val parentId: String?)

@Serializable
data class BooklistAddBookRequest(val bookId: String, val reason: String?)

@Serializable
data class AddBookResultDto(val alreadyIn: Boolean = false)

@Serializable
data class BooklistReasonRequest(val reason: String?)

@Serializable
data class BooklistMoveRequest(val targetBooklistId: String, val bookId: String)
