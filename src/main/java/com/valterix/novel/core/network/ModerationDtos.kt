/*
 * Defines the moderation JSON: a user's rights in a community, community profile edits, batch
 * actions on posts confirmed by email, and single-post and reply actions that each carry a reason.
 */
package com.valterix.novel.core.network

import kotlinx.serialization.Serializable

/** The caller's moderation rights in one community. */
@Serializable
data class MyModerationDto(
    val communityId: String,
    val role: String? = null,
    val canModerate: Boolean = false,
    val canPinGlobal: Boolean = false,
)

@Serializable
data class CommunityProfileRequest(val avatarUrl: String?, val description: String?)

@Serializable
data class ModerationCodeRequest(val email: String)

/** [action] is BatchAction.wire. */
@Serializable
data class BatchModerationRequest(
    val postIds: List<String>,
    val action: String,
    val reason: String,
    val emailCode: String,
    val targetCommunityId: String?,
)

@Serializable
data class BatchFailureDto(val postId: String, val message: String? = null)

/**
 * A batch answers per post: each id lands in succeeded, or in failed with an optional message.
 */
@Serializable
data class BatchModerationResultDto(
    val succeeded: List<String> = emptyList(),
    val failed: List<BatchFailureDto> = emptyList(),
)

@Serializable
data class ReasonOnlyRequest(val reason: String)

/**
 * Unlike the other single-post actions, pinning also takes a nullable scope.
 */
@Serializable
data class PinRequest(val pinned: Boolean, val scope: String?, val reason: String)

@Serializable
data class EssenceRequest(val essence: Boolean, val reason: String)

@Serializable
data class MoveRequest(val targetCommunityId: String, val reason: String)

@Serializable
data class ReplyVisibilityRequest(val visibility: String, val reason: String)

@Serializable
data class BookBanRequest(val bookId: String, val reason: String)
