package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.AccountStatus
import com.valterix.novel.core.network.CheckinResultDto

/** Sign-in, registration, password recovery, logout and the daily check-in. */
interface AuthRepository {
    /** Sends a mail code for [scene]; the result is a development code, if the server gives one. */
    suspend fun sendEmailCode(email: String, scene: String): ApiResult<String?>
    suspend fun login(email: String, code: String): ApiResult<AuthSession>
    suspend fun register(
        nickname: String,
        password: String,
        passwordConfirm: String,
        email: String,
        code: String,
    ): ApiResult<AuthSession>
    suspend fun loginByPassword(identifier: String, password: String): ApiResult<AuthSession>
    suspend fun lookupRecovery(identifier: String): ApiResult<RecoveryLookup>
    suspend fun checkRecoveryEmail(identifier: String, email: String): ApiResult<Unit>
    suspend fun verifyRecoveryCode(identifier: String, email: String, code: String): ApiResult<ResetTicket>
    suspend fun resetPassword(resetToken: String, password: String, passwordConfirm: String): ApiResult<Unit>
    suspend fun logout(): ApiResult<Unit>
    suspend fun checkin(): ApiResult<CheckinResultDto>
    suspend fun clearSession()
}

/** A session opened by a login or registration; its token is already stored. */
data class AuthSession(
    val token: String,
    val publicId: String?,
    val accountStatus: AccountStatus,
    val level: Int,
    val checkedInToday: Boolean,
    val newlyRegistered: Boolean,
)

/** Whether an account matches the identifier given for password recovery. */
data class RecoveryLookup(val found: Boolean)

/** Allows one password reset after the recovery code was verified. */
data class ResetTicket(val resetToken: String)
