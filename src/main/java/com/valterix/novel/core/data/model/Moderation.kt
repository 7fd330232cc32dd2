package com.valterix.novel.core.data.model

/** The current user's moderation rights in one community. */
data class MyModeration(
    val isModerator: Boolean,
)

/** A moderator's batch action on posts; [wire] is the value the server takes. */
enum class BatchAction(val wire: String) {
    DELETE("DELETE"),
    ESSENCE("ESSENCE"),
    UNESSENCE("UNESSENCE"),
    MOVE("MOVE"),
}

/** The outcome of a batch action: how many posts it changed and how many it could not. */
data class BatchModerationResult(
    val succeeded: Int,
    val failed: Int,
)
