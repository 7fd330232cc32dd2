/*
 * Defines the sign-in, registration and password-recovery bodies and their answers. Recovery ends
 * with a reset whose resetToken comes only from recoveryVerify's ResetTokenDto.
 */
package com.valterix.novel.core.network

import kotlinx.serialization.Serializable

/**
 * scene is a free string naming the purpose of the code; nothing here checks which values it may
 * take.
 */
@Serializable
data class EmailCodeRequest(val email: String, val scene: String)

@Serializable
data class LoginRequest(val email: String, val code: String)

@Serializable
data class RegisterRequest(
    val nickname: String,
    val password: String,
    val passwordConfirm: String,
    val email: String,
    val code: String,
)

@Serializable
data class PasswordLoginRequest(val identifier: String, val password: String)

@Serializable
data class RecoveryLookupRequest(val identifier: String)

@Serializable
data class RecoveryCheckEmailRequest(val identifier: String, val email: String)

@Serializable
data class RecoveryVerifyRequest(val identifier: String, val email: String, val code: String)

@Serializable
data class RecoveryResetRequest(val resetToken: String, val password: String, val passwordConfirm: String)

@Serializable
data class RecoveryLookupDto(val found: Boolean = false)

@Serializable
data class ResetTokenDto(val resetToken: String)

@Serializable
data class LoginResultDto(
    val token: String,
    val account: LoginAccountDto? = null,
    val newlyRegistered: Boolean = false,
)

/**
 * Every field is nullable with a null default, so a missing checkedInToday stays null instead of
 * reading as false as it does in MeDto.
 */
@Serializable
data class LoginAccountDto(
    val publicId: String? = null,
    val accountStatus: String? = null,
    val level: Int? = null,
    val checkedInToday: Boolean? = null,
)

/** Result of the daily check-in; the first one also activates the account. */
@Serializable
data class CheckinResultDto(
    val pointsAwarded: Int = 0,
    val balanceAfter: Int = 0,
    val alreadyCheckedIn: Boolean = false,
    val accountStatus: String? = null,
)
