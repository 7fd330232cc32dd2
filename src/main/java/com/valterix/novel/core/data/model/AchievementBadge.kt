package com.valterix.novel.core.data.model

/** One badge of the achievement wall, owned or not. */
data class AchievementBadge(
    /** The grant of an owned badge; null while the badge is not owned. */
    val grantId: String?,
    val code: String,
    val name: String,
    val iconUrl: String?,
    val level: Int?,
    /** Badges of one series fold into one group; null for a badge of its own. */
    val series: String?,
    val owned: Boolean,
    val worn: Boolean,
    /** Shown automatically, so it cannot be worn or taken off by hand. */
    val autoDisplay: Boolean,
    val grantedAt: String?,
    val conditionText: String,
)
