package com.valterix.novel.core.data.model

/** The current user's moderation rights in one community. */
data class MyModeration(
    val canModerate: Boolean,
    /** Whether the user may also pin posts site-wide. */
    val canPinGlobal: Boolean,
)

/** A moderator's batch action on posts; [wire] is the value the server takes. */
enum class BatchAction(val wire: String) {
    DELETE("DELETE"),
    ESSENCE("ESSENCE"),
    UNESSENCE("UNESSENCE"),
    MOVE("MOVE"),
}

/** The outcome of a batch action: the posts it changed and those it could not, with why. */
data class BatchModerationResult(
    val succeeded: List<String>,
    val failed: List<BatchFailure>,
)

data class BatchFailure(
    val postId: String,
    val message: String?,
)
