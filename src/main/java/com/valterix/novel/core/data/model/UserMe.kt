package com.valterix.novel.core.data.model

/** The signed-in account. */
data class UserMe(
    val publicId: String,
    val nickname: String?,
    val emailMasked: String?,
)
