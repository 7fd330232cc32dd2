package com.valterix.novel.core.network

import kotlinx.serialization.Serializable

/** One page of a list; a null [nextCursor] ends the list. Also the `{items: [...]}` of unpaged lists. */
@Serializable
data class PageDto<T>(
    val items: List<T> = emptyList(),
    val nextCursor: String? = null,
)

/** A body for calls whose answer carries nothing the app reads. */
@Serializable
data class OkDto(val ok: Boolean = true)

/** Answer of every send-code call; the stand-in fills [devCode] instead of mailing it. */
@Serializable
data class DevCodeDto(val devCode: String? = null)

@Serializable
data class UploadResultDto(val url: String)

@Serializable
data class CountDto(val count: Int = 0)

/** A user's badge as shown next to a name. */
@Serializable
data class BadgeItemDto(
    val code: String,
    val name: String,
    val iconUrl: String? = null,
)

/** The author block of posts, replies and comments. */
@Serializable
data class AuthorDto(
    val publicId: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val level: Int = 0,
    val officialRoles: List<String> = emptyList(),
    val badges: List<String> = emptyList(),
    val badgeItems: List<BadgeItemDto> = emptyList(),
)

/** An @mention inside a text. */
@Serializable
data class MentionDto(
    val userId: String? = null,
    val nickname: String? = null,
)

/** The invite text the About screen offers to copy; null when the site sets none. */
@Serializable
data class SiteInviteTextDto(val text: String? = null)
