package com.valterix.novel.core.data.model

/** Another user's public page. */
data class PublicProfile(
    val publicId: String,
    val nickname: String?,
    val avatarUrl: String?,
    val bio: String?,
    val wornBadges: List<ProfileBadge>,
    val honorBadges: List<ProfileBadge>,
)

/** A badge on a public profile; shown in ascending [badgeOrder]. */
data class ProfileBadge(
    val code: String,
    val name: String,
    val iconUrl: String?,
    val badgeOrder: Int,
)

/** A nickname the user gave up, with the time it was released. */
data class FormerNickname(
    val nickname: String,
    val releasedAt: String?,
)
