/*
 * Implements the account repository on top of NovelApi, holding no state other than the api
 * instance. Each method builds a request, wraps one API call in ApiCall.execute or
 * ApiCall.executeUnit to get an ApiResult, and often uses map to turn the response into a domain
 * model or pull out one field. Submissions, ledgers and CDK results are returned as network DTOs
 * without conversion. verifyCurrentEmail yields a ticket string and changeEmail takes one, so an
 * email change runs in that order.
 */
package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.map
import com.valterix.novel.core.data.model.AccountStatus
import com.valterix.novel.core.data.model.AchievementBadge
import com.valterix.novel.core.data.model.FormerNickname
import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.data.model.PostSummary
import com.valterix.novel.core.data.model.PublicProfile
import com.valterix.novel.core.data.model.UserMe
import com.valterix.novel.core.data.model.UserReplyItem
import com.valterix.novel.core.network.ApiCall
import com.valterix.novel.core.network.CdkRedeemRequest
import com.valterix.novel.core.network.CdkRedeemResultDto
import com.valterix.novel.core.network.EmailChangeRequest
import com.valterix.novel.core.network.LedgerEntryDto
import com.valterix.novel.core.network.NicknameCodeRequest
import com.valterix.novel.core.network.NovelApi
import com.valterix.novel.core.network.PageDto
import com.valterix.novel.core.network.ProfileRequest
import com.valterix.novel.core.network.SubmissionDto
import com.valterix.novel.core.network.TicketLedgerEntryDto
import com.valterix.novel.core.network.VerifyCurrentEmailRequest
import com.valterix.novel.core.network.WearBadgesRequest

/**
 * [AccountRepository] 的远端实现。
 */
class RemoteAccountRepository(private val api: NovelApi) : AccountRepository {

    /**
     * Maps the whole me response to the domain model, whereas currentStatus calls the same
     * endpoint and keeps only its account status, so each of the two methods makes its own
     * request.
     */
    override suspend fun getMe(): ApiResult<UserMe> =
        ApiCall.execute { api.me() }.map { it.toDomain() }

    /**
     * Only the items of the page this one call returns reach the caller, and any paging data on it
     * is dropped.
     */
    override suspend fun getBadgeAchievements(): ApiResult<List<AchievementBadge>> =
        ApiCall.execute { api.badgeAchievements() }.map { page -> page.items.map { it.toDomain() } }

    /**
     * The empty lambda discards the response body, leaving Unit on success.
     */
    override suspend fun setWornBadges(grantIds: List<String>): ApiResult<Unit> =
        ApiCall.execute { api.wearBadges(WearBadgesRequest(grantIds)) }.map { }

    override suspend fun currentStatus(): ApiResult<AccountStatus> =
        ApiCall.execute { api.me() }.map { it.accountStatus.toAccountStatus() }

    override suspend fun updateProfile(
        nickname: String?,
        avatarUrl: String?,
        bio: String?,
        emailCode: String?,
    ): ApiResult<Unit> = ApiCall.executeUnit {
        // Null arguments go into the request as they are.
        api.updateProfile(ProfileRequest(nickname, avatarUrl, bio, emailCode))
    }

    /**
     * The result is the response's devCode, which the return type allows to be null.
     */
    override suspend fun sendNicknameChangeEmail(email: String): ApiResult<String?> =
        ApiCall.execute { api.sendNicknameChangeCode(NicknameCodeRequest(email)) }.map { it.devCode }

    /**
     * Only the ticket field of the response is returned.
     */
    override suspend fun verifyCurrentEmail(currentEmail: String, code: String): ApiResult<String> =
        ApiCall.execute { api.verifyCurrentEmail(VerifyCurrentEmailRequest(currentEmail, code)) }
            .map { it.ticket }

    override suspend fun changeEmail(ticket: String, newEmail: String, newCode: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.changeEmail(EmailChangeRequest(ticket, newEmail, newCode)) }

    /**
     * pageSize is sent as limit with a numeric offset, unlike the cursor-based lists below.
     */
    override suspend fun mySubmissions(
        pageSize: Int,
        offset: Int,
    ): ApiResult<PageDto<SubmissionDto>> =
        ApiCall.execute { api.myBookSubmissions(limit = pageSize, offset = offset) }

    /**
     * A null cursor is passed through as it is.
     */
    override suspend fun pointsLedger(
        cursor: String?,
        pageSize: Int,
    ): ApiResult<PageDto<LedgerEntryDto>> =
        ApiCall.execute { api.pointsLedger(cursor = cursor, limit = pageSize) }

    /**
     * Rebuilds a domain Page from the converted items and the response's nextCursor, so the caller
     * can pass that cursor back to get the following page.
     */
    override suspend fun userPosts(
        publicId: String,
        cursor: String?,
        pageSize: Int,
    ): ApiResult<Page<PostSummary>> =
        ApiCall.execute { api.userPosts(publicId, cursor = cursor, limit = pageSize) }
            .map { dto -> Page(dto.items.map { it.toDomain() }, dto.nextCursor) }

    override suspend fun userReplies(
        publicId: String,
        cursor: String?,
        pageSize: Int,
    ): ApiResult<Page<UserReplyItem>> =
        ApiCall.execute { api.userReplies(publicId, cursor = cursor, limit = pageSize) }
            .map { dto -> Page(dto.items.map { it.toDomain() }, dto.nextCursor) }

    /**
     * Only a limit is sent, with no cursor or offset.
     */
    override suspend fun ticketLedger(
        pageSize: Int,
    ): ApiResult<PageDto<TicketLedgerEntryDto>> =
        ApiCall.execute { api.ticketLedger(limit = pageSize) }

    /**
     * Each entry keeps just its nickname and releasedAt value.
     */
    override suspend fun formerNicknames(
        publicId: String,
    ): ApiResult<List<FormerNickname>> =
        ApiCall.execute { api.formerNicknames(publicId) }.map { page ->
            page.items.map { FormerNickname(it.nickname, it.releasedAt) }
        }

    override suspend fun uploadAvatar(
        bytes: ByteArray,
        mimeType: String,
        onProgress: (Float) -> Unit,
    ): ApiResult<String> {
        // The part is built before the request starts, with a file named "avatar.<ext>" in the
        // "file" field, and onProgress goes into the part rather than the call.
        val part = buildImagePart(bytes, mimeType, fileNamePrefix = "avatar", onProgress = onProgress)
        // Only the url field of the upload response is returned.
        return ApiCall.execute { api.uploadAvatar(part) }.map { it.url }
    }

    override suspend fun getPublicProfile(publicId: String): ApiResult<PublicProfile> =
        ApiCall.execute { api.publicProfile(publicId) }.map { it.toDomain() }

    /**
     * The CDK result DTO is returned unconverted.
     */
    override suspend fun redeemCdk(code: String): ApiResult<CdkRedeemResultDto> =
        ApiCall.execute { api.redeemCdk(CdkRedeemRequest(code)) }
}
