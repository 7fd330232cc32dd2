/*
 * Implements authentication against the backend: each method wraps one NovelApi call in ApiCall
 * and maps a successful response DTO to a domain value. The three sign-in paths (email code,
 * registration, password) share persistSession, which writes the token to SessionStore and then
 * builds an AuthSession. For recovery, the token that verifyRecoveryCode wraps in ResetTicket is
 * the one resetPassword takes. Both logout and clearSession wipe SessionStore.
 */
package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.data.propagate
import com.valterix.novel.core.network.ApiCall
import com.valterix.novel.core.network.CheckinResultDto
import com.valterix.novel.core.network.EmailCodeRequest
import com.valterix.novel.core.network.LoginRequest
import com.valterix.novel.core.network.LoginResultDto
import com.valterix.novel.core.network.NovelApi
import com.valterix.novel.core.network.PasswordLoginRequest
import com.valterix.novel.core.network.RecoveryCheckEmailRequest
import com.valterix.novel.core.network.RecoveryLookupRequest
import com.valterix.novel.core.network.RecoveryResetRequest
import com.valterix.novel.core.network.RecoveryVerifyRequest
import com.valterix.novel.core.network.RegisterRequest
import com.valterix.novel.core.network.SessionStore

/**
 * 真实网络认证仓库。发验证码 / 登录 / 忘记密码都调用后端 API，
 * 失败结果原样返回给调用方。
 */
class RemoteAuthRepository(
    private val api: NovelApi,
    private val sessionStore: SessionStore,
) : AuthRepository {

    /**
     * Only the response's devCode is kept, and the String? result type allows a success that
     * carries null.
     */
    override suspend fun sendEmailCode(email: String, scene: String): ApiResult<String?> =
        when (val result = ApiCall.execute { api.sendEmailCode(EmailCodeRequest(email, scene)) }) {
            is ApiResult.Success -> ApiResult.Success(result.data.devCode)
            is ApiResult.Failure -> result
        }

    override suspend fun login(email: String, code: String): ApiResult<AuthSession> =
        persistSession(ApiCall.execute { api.login(LoginRequest(email, code)) })

    override suspend fun register(
        nickname: String,
        password: String,
        passwordConfirm: String,
        email: String,
        code: String,
    ): ApiResult<AuthSession> =
        persistSession(
            ApiCall.execute {
                api.register(RegisterRequest(nickname, password, passwordConfirm, email, code))
            },
        )

    override suspend fun loginByPassword(identifier: String, password: String): ApiResult<AuthSession> =
        persistSession(ApiCall.execute { api.loginByPassword(PasswordLoginRequest(identifier, password)) })

    /**
     * The response is reduced to its found flag, wrapped in RecoveryLookup.
     */
    override suspend fun lookupRecovery(identifier: String): ApiResult<RecoveryLookup> =
        when (val result = ApiCall.execute { api.recoveryLookup(RecoveryLookupRequest(identifier)) }) {
            is ApiResult.Success -> ApiResult.Success(RecoveryLookup(result.data.found))
            is ApiResult.Failure -> result
        }

    override suspend fun checkRecoveryEmail(identifier: String, email: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.recoveryCheckEmail(RecoveryCheckEmailRequest(identifier, email)) }

    /**
     * The resetToken from a successful verification is wrapped in ResetTicket and passed to
     * resetPassword later.
     */
    override suspend fun verifyRecoveryCode(
        identifier: String,
        email: String,
        code: String,
    ): ApiResult<ResetTicket> =
        when (val result = ApiCall.execute { api.recoveryVerify(RecoveryVerifyRequest(identifier, email, code)) }) {
            is ApiResult.Success -> ApiResult.Success(ResetTicket(result.data.resetToken))
            is ApiResult.Failure -> result
        }

    override suspend fun resetPassword(
        resetToken: String,
        password: String,
        passwordConfirm: String,
    ): ApiResult<Unit> =
        ApiCall.executeUnit { api.recoveryResetPassword(RecoveryResetRequest(resetToken, password, passwordConfirm)) }

    private suspend fun persistSession(result: ApiResult<LoginResultDto>): ApiResult<AuthSession> {
        // When getOrNull gives null, the result is passed on through propagate as
        // ApiResult<AuthSession>, and nothing is saved to the store.
        val dto = result.getOrNull() ?: return result.propagate()
        // No expiry is stored here; only the token and publicId come from the response.
        sessionStore.save(token = dto.token, expiresAtMillis = null, publicId = dto.account?.publicId)
        // A response with no account still yields a session: publicId is null, level is 0,
        // checkedInToday is false, and the status is whatever toAccountStatusOrGuest maps null to.
        val session = AuthSession(
            token = dto.token,
            publicId = dto.account?.publicId,
            accountStatus = dto.account?.accountStatus.toAccountStatusOrGuest(),
            level = dto.account?.level ?: 0,
            checkedInToday = dto.account?.checkedInToday ?: false,
            newlyRegistered = dto.newlyRegistered,
        )
        return ApiResult.Success(session)
    }

    override suspend fun logout(): ApiResult<Unit> {
        // 登出先让后端失去本会话，再清本地令牌。
        val result = ApiCall.executeUnit {
            // The token is read inside the ApiCall block. With no stored token, the header
            // argument is null rather than the text "Bearer null".
            val token = sessionStore.token()
            api.logout(token?.let { "Bearer $it" })
        }
        // clear runs whether or not the backend call succeeded, so a failed logout still drops the
        // local token while its failure is returned.
        sessionStore.clear()
        return result
    }

    /**
     * The check-in DTO is returned without mapping.
     */
    override suspend fun checkin(): ApiResult<CheckinResultDto> = ApiCall.execute { api.checkin() }

    override suspend fun clearSession() {
        // Only local storage is wiped here; unlike logout, no backend call is made.
        sessionStore.clear()
    }
}
