package com.valterix.novel.core.data.model

import com.valterix.novel.core.model.CommunitySection

data class Community(
    val id: String,
    val name: String,
    /** Null for a community that belongs to no known section. */
    val section: CommunitySection?,
    val totalPosts: Long?,
    val avatarUrl: String?,
    val description: String?,
)
