package com.valterix.novel.feature.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.remote.AuthRepository
import com.valterix.novel.core.data.remote.AuthSession
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Seconds before another mail code may be asked for. */
private const val CODE_COOLDOWN_SECONDS = 60

/** Scene of a mail code for signing in. */
internal const val SCENE_LOGIN = "LOGIN"

/** Scene of a mail code for registering. */
internal const val SCENE_REGISTER = "REGISTER"

private val NICKNAME_RULE = Regex("^[\\u4e00-\\u9fa5A-Za-z0-9]{2,8}$")

/** 2–8 characters: Chinese characters, letters and digits. */
internal fun isValidNickname(nickname: String): Boolean = NICKNAME_RULE.matches(nickname.trim())

/** At least 6 characters, with both a letter and a digit. */
internal fun isValidPassword(password: String): Boolean =
    password.length >= 6 && password.any { it.isLetter() } && password.any { it.isDigit() }

/**
 * Sign-in by nickname and password or by mail code, registration, and password recovery. A
 * session counts as signed in only once the account behind it loads.
 */
class AuthViewModel(
    private val authRepository: AuthRepository,
    private val accountRepository: AccountRepository,
) : ViewModel() {

    enum class Mode { PASSWORD, EMAIL_CODE, REGISTER, RECOVERY }

    /** Recovery: find the account, prove its mail address, enter the code, set the new password. */
    enum class RecoveryStep { IDENTIFIER, EMAIL, CODE, RESET }

    var mode by mutableStateOf(Mode.PASSWORD)
        private set
    var recoveryStep by mutableStateOf(RecoveryStep.IDENTIFIER)
        private set

    var nickname by mutableStateOf("")
    var password by mutableStateOf("")
    var passwordConfirm by mutableStateOf("")
    var email by mutableStateOf("")
    var code by mutableStateOf("")
    /** The nickname or address recovery starts from. */
    var identifier by mutableStateOf("")

    var busy by mutableStateOf(false)
        private set
    var sendingCode by mutableStateOf(false)
        private set
    /** Seconds left before a code may be sent again. */
    var codeCooldown by mutableIntStateOf(0)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var message by mutableStateOf<String?>(null)
        private set
    /** Set once a session is open and its account loaded. */
    var loggedIn by mutableStateOf(false)
        private set

    private var resetToken: String? = null

    fun switchMode(next: Mode) {
        mode = next
        error = null
        message = null
        code = ""
        if (next == Mode.RECOVERY) {
            recoveryStep = RecoveryStep.IDENTIFIER
            resetToken = null
        }
    }

    /** Sends a code to [email] for signing in or registering, whichever mode is shown. */
    fun sendCode() {
        if (sendingCode || codeCooldown > 0) return
        val scene = if (mode == Mode.REGISTER) SCENE_REGISTER else SCENE_LOGIN
        sendingCode = true
        error = null
        viewModelScope.launch {
            when (val result = authRepository.sendEmailCode(email.trim(), scene)) {
                is ApiResult.Success -> {
                    message = "验证码已发送，请查收邮件"
                    // A development server hands the code back; it fills the field.
                    result.data?.let { code = it }
                    startCooldown()
                }
                is ApiResult.Failure -> error = result.error.message
            }
            sendingCode = false
        }
    }

    fun loginByCode() = open { authRepository.login(email.trim(), code.trim()) }

    fun loginByPassword() = open { authRepository.loginByPassword(nickname.trim(), password) }

    fun register() = open {
        authRepository.register(nickname.trim(), password, passwordConfirm, email.trim(), code.trim())
    }

    /** Recovery step 1: is there such an account? */
    fun lookupRecovery() = launchBusy {
        when (val result = authRepository.lookupRecovery(identifier.trim())) {
            is ApiResult.Success -> if (result.data.found) {
                recoveryStep = RecoveryStep.EMAIL
            } else {
                error = "没有找到这个账号"
            }
            is ApiResult.Failure -> error = result.error.message
        }
    }

    /** Recovery step 2: the account's address; a code goes to it. */
    fun sendRecoveryCode() = launchBusy {
        when (val result = authRepository.checkRecoveryEmail(identifier.trim(), email.trim())) {
            is ApiResult.Success -> {
                message = "验证码已发送，请查收邮件"
                recoveryStep = RecoveryStep.CODE
                startCooldown()
            }
            is ApiResult.Failure -> error = result.error.message
        }
    }

    /** Recovery step 3: the code buys one password reset. */
    fun verifyRecoveryCode() = launchBusy {
        when (val result = authRepository.verifyRecoveryCode(identifier.trim(), email.trim(), code.trim())) {
            is ApiResult.Success -> {
                resetToken = result.data.resetToken
                message = null
                recoveryStep = RecoveryStep.RESET
            }
            is ApiResult.Failure -> error = result.error.message
        }
    }

    /** Recovery step 4: the new password; then back to the password sign-in. */
    fun resetPassword() = launchBusy {
        val token = resetToken ?: return@launchBusy
        when (val result = authRepository.resetPassword(token, password, passwordConfirm)) {
            is ApiResult.Success -> {
                resetToken = null
                password = ""
                passwordConfirm = ""
                switchMode(Mode.PASSWORD)
                message = "密码已重置，请用新密码登录"
            }
            is ApiResult.Failure -> error = result.error.message
        }
    }

    private fun open(call: suspend () -> ApiResult<AuthSession>) = launchBusy {
        when (val result = call()) {
            is ApiResult.Success -> when (val me = accountRepository.getMe()) {
                is ApiResult.Success -> loggedIn = true
                is ApiResult.Failure -> {
                    // A session whose account cannot be read is not kept.
                    authRepository.clearSession()
                    error = me.error.message
                }
            }
            is ApiResult.Failure -> error = result.error.message
        }
    }

    private fun launchBusy(block: suspend () -> Unit) {
        if (busy) return
        busy = true
        error = null
        viewModelScope.launch {
            try {
                block()
            } finally {
                busy = false
            }
        }
    }

    private fun startCooldown() {
        viewModelScope.launch {
            codeCooldown = CODE_COOLDOWN_SECONDS
            while (codeCooldown > 0) {
                delay(1_000L)
                codeCooldown--
            }
        }
    }

    companion object {
        fun factory(authRepository: AuthRepository, accountRepository: AccountRepository): ViewModelProvider.Factory =
            viewModelFactory {
                initializer { AuthViewModel(authRepository, accountRepository) }
            }
    }
}
