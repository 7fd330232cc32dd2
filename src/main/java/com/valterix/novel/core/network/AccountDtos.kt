/*
 * Holds the JSON shapes of the account area: the signed-in user, badges, profile and email edits,
 * redeem codes, submissions, the points and ticket ledgers, a user's replies and former nicknames,
 * and public profiles. Request types have no defaults, so callers spell out each field. Answer
 * types default almost every field, so an absent optional key decodes to null, 0, false or an
 * empty list. Keys without defaults, such as ids, codes and names, must be present or decoding
 * throws. An email change takes two steps: the ticket in verifyCurrentEmail's EmailTicketDto is
 * what EmailChangeRequest needs.
 */
package com.valterix.novel.core.network

import kotlinx.serialization.Serializable

/** The signed-in user (`GET api/v1/me`). */
@Serializable
data class MeDto(
    val publicId: String,
    val nickname: String? = null,
    val emailMasked: String? = null,
    val avatarUrl: String? = null,
    val bio: String? = null,
    val level: Int = 0,
    val accountStatus: String? = null,
    val checkedInToday: Boolean = false,
    val pointsBalance: Int = 0,
    val wornBadges: List<BadgeItemDto> = emptyList(),
)

/**
 * grantId is nullable, while WearBadgesRequest.grantIds takes only non-null strings, so a badge
 * whose grantId is null cannot be put into a wear request.
 */
@Serializable
data class AchievementBadgeDto(
    val code: String,
    val name: String,
    val grantId: String? = null,
    val iconUrl: String? = null,
    val level: Int? = null,
    val series: String? = null,
    val owned: Boolean = false,
    val worn: Boolean = false,
    val autoDisplay: Boolean = false,
    val grantedAt: String? = null,
    val conditionText: String? = null,
)

@Serializable
data class WearBadgesRequest(val grantIds: List<String>)

/**
 * All four fields are nullable yet have no default, so each caller must name every one, null
 * included.
 */
@Serializable
data class ProfileRequest(
    val nickname: String?,
    val avatarUrl: String?,
    val bio: String?,
    val emailCode: String?,
)

@Serializable
data class NicknameCodeRequest(val email: String)

@Serializable
data class VerifyCurrentEmailRequest(val currentEmail: String, val code: String)

@Serializable
data class EmailTicketDto(val ticket: String)

@Serializable
data class EmailChangeRequest(val ticket: String, val newEmail: String, val newCode: String)

@Serializable
data class CdkRedeemRequest(val code: String)

@Serializable
data class CdkRedeemResultDto(val points: Int = 0, val balanceAfter: Int = 0)

@Serializable
data class SubmissionDto(
    val submissionId: String,
    val kind: String? = null,
    val bookId: String? = null,
    val bookTitle: String? = null,
    val bookAuthor: String? = null,
    val bookCoverUrl: String? = null,
    val bookPlatform: String? = null,
    val bookStatus: String? = null,
    val reviewStatus: String? = null,
    val createdAt: String? = null,
)

/**
 * availableDelta and pendingDelta are separate signed amounts, and all three numbers fall back to
 * 0 when their key is absent.
 */
@Serializable
data class LedgerEntryDto(
    val ledgerId: String,
    val reason: String? = null,
    val availableDelta: Int = 0,
    val pendingDelta: Int = 0,
    val balanceAfter: Int = 0,
    val businessDate: String? = null,
    val createdAt: String? = null,
    val note: String? = null,
)

@Serializable
data class TicketLedgerEntryDto(
    val at: String? = null,
    val title: String = "",
    val amount: Int = 0,
    val detail: String? = null,
)

@Serializable
data class UserReplyDto(
    val postId: String,
    val replyId: String,
    val floorNo: Int? = null,
    val postTitle: String? = null,
    val contentPreview: String? = null,
    val publishedAt: String? = null,
)

@Serializable
data class FormerNicknameDto(val nickname: String, val releasedAt: String? = null)

@Serializable
data class ProfileBadgeDto(
    val code: String,
    val name: String,
    val iconUrl: String? = null,
    val badgeOrder: Int = 0,
    val position: Int? = null,
)

@Serializable
data class PublicProfileDto(
    val publicId: String,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val bio: String? = null,
    val wornBadges: List<ProfileBadgeDto> = emptyList(),
    val honorBadges: List<ProfileBadgeDto> = emptyList(),
)
