/*
 * Converts API results into page states, sending auth and activation failures to a sign-in state
 * and every other failure to a generic error state.
 */
package com.valterix.novel.core.ui.state

import com.valterix.novel.core.data.ApiError
import com.valterix.novel.core.data.ApiErrorCode
import com.valterix.novel.core.data.ApiResult

/**
 * isDemo only reaches the Success state; failures ignore it.
 */
fun <T> ApiResult<T>.toPageState(isDemo: Boolean = false): PageState<T> =
    when (this) {
        is ApiResult.Success -> PageState.Success(data, isDemo)
        is ApiResult.Failure -> toPageState()
    }

fun ApiResult.Failure.toPageState(): PageState<Nothing> =
    when (error.code) {
        ApiErrorCode.AUTH_REQUIRED,
        ApiErrorCode.ACTIVATION_REQUIRED -> PageState.NeedAuth(error.code, error.message)

        else -> PageState.Error(error.code, error.message)
    }

fun ApiError.toErrorState(): PageState.Error =
    PageState.Error(code, message)
