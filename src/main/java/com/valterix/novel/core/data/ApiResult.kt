package com.valterix.novel.core.data

/**
 * Any non-Success result yields null, dropping the error.
 */
fun <T> ApiResult<T>.getOrNull(): T? = (this as? ApiResult.Success<T>)?.data
fun <T> T.toSuccess(): ApiResult<T> = ApiResult.Success(this)
fun failure(code: ApiErrorCode, message: String): ApiResult<Nothing> =
    ApiResult.Failure(ApiError(code, message))

/** The outcome of a backend call: its data, or a typed error. */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Failure(val error: ApiError) : ApiResult<Nothing>()
}

data class ApiError(val code: ApiErrorCode, val message: String)

enum class ApiErrorCode {
    AUTH_REQUIRED,
    ACTIVATION_REQUIRED,
    FORBIDDEN,
    CONFLICT_VERSION,
    VALIDATION_FAILED,
    TARGET_UNAVAILABLE,
    RATE_LIMITED,
    PLATFORM_NOT_SUPPORTED,
    NOT_A_BOOK_PAGE,
    BOOK_DUPLICATE,
    NETWORK,
    UNKNOWN,
}
