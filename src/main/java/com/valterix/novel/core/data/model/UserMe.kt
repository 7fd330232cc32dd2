package com.valterix.novel.core.data.model

/** The signed-in account. */
data class UserMe(
    val publicId: String,
    val nickname: String?,
    val emailMasked: String?,
    val avatarUrl: String? = null,
    val bio: String? = null,
    val level: Int = 0,
    val pointsBalance: Int = 0,
    val checkedInToday: Boolean = false,
)
