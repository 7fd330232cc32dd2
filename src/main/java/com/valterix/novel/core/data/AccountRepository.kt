package com.valterix.novel.core.data

import com.valterix.novel.core.data.model.AccountStatus
import com.valterix.novel.core.data.model.AchievementBadge
import com.valterix.novel.core.data.model.FormerNickname
import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.data.model.PostSummary
import com.valterix.novel.core.data.model.PublicProfile
import com.valterix.novel.core.data.model.UserMe
import com.valterix.novel.core.data.model.UserReplyItem
import com.valterix.novel.core.network.CdkRedeemResultDto
import com.valterix.novel.core.network.LedgerEntryDto
import com.valterix.novel.core.network.PageDto
import com.valterix.novel.core.network.SubmissionDto
import com.valterix.novel.core.network.TicketLedgerEntryDto

/** The signed-in user's account, and other users' public pages and histories. */
interface AccountRepository {
    suspend fun getMe(): ApiResult<UserMe>
    suspend fun getBadgeAchievements(): ApiResult<List<AchievementBadge>>
    /** Replaces the worn badges with [grantIds]. */
    suspend fun setWornBadges(grantIds: List<String>): ApiResult<Unit>
    suspend fun currentStatus(): ApiResult<AccountStatus>
    /** Null fields are left unchanged; a nickname change needs the [emailCode]. */
    suspend fun updateProfile(
        nickname: String? = null,
        avatarUrl: String? = null,
        bio: String? = null,
        emailCode: String? = null,
    ): ApiResult<Unit>
    /** Sends the code for a nickname change; the result is a development code, if the server gives one. */
    suspend fun sendNicknameChangeEmail(email: String): ApiResult<String?>
    /** Returns the ticket that [changeEmail] takes. */
    suspend fun verifyCurrentEmail(currentEmail: String, code: String): ApiResult<String>
    suspend fun changeEmail(ticket: String, newEmail: String, newCode: String): ApiResult<Unit>
    suspend fun mySubmissions(pageSize: Int, offset: Int = 0): ApiResult<PageDto<SubmissionDto>>
    suspend fun pointsLedger(cursor: String? = null, pageSize: Int): ApiResult<PageDto<LedgerEntryDto>>
    suspend fun ticketLedger(pageSize: Int): ApiResult<PageDto<TicketLedgerEntryDto>>
    suspend fun userPosts(publicId: String, cursor: String? = null, pageSize: Int = 20): ApiResult<Page<PostSummary>>
    suspend fun userReplies(publicId: String, cursor: String? = null, pageSize: Int = 20): ApiResult<Page<UserReplyItem>>
    suspend fun formerNicknames(publicId: String): ApiResult<List<FormerNickname>>
    /** Returns the uploaded avatar's URL; [onProgress] gets the share sent, 0..1. */
    suspend fun uploadAvatar(
        bytes: ByteArray,
        mimeType: String,
        onProgress: (Float) -> Unit = {},
    ): ApiResult<String>
    suspend fun getPublicProfile(publicId: String): ApiResult<PublicProfile>
    /** Redeems a gift code for points. */
    suspend fun redeemCdk(code: String): ApiResult<CdkRedeemResultDto>
}
