package com.valterix.novel.core.ui.components

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.ui.util.CountdownState

private suspend fun sendModerationCode(
    onSendCode: suspend (String) -> ApiResult<String>,
    countdown: CountdownState,
    email: MutableState<String>,
    sendingCode: MutableState<Boolean>,
    emailCode: MutableState<String>,
    devFilledNotice: MutableState<String?>,
    codeError: MutableState<String?>,
) {
    // The address is trimmed before sending. Both outcomes clear sendingCode, and only a success
    // starts the 90-second countdown.
    when (val result = onSendCode(email.value.trim())) {
        is ApiResult.Success -> {
            sendingCode.value = false
            countdown.seconds = 90
        }
        is ApiResult.Failure -> {
            sendingCode.value = false
            codeError.value = result.error.message
        }
    }
}
