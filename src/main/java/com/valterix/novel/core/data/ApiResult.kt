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

/** Maps a Success's data; a Failure passes through unchanged. */
inline fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
    is ApiResult.Success -> ApiResult.Success(transform(data))
    is ApiResult.Failure -> this
}

/**
 * Re-types a result whose data is not used. A Failure passes through unchanged; a Success has no
 * failure to carry, so it becomes UNKNOWN.
 */
fun <T> ApiResult<T>.propagate(): ApiResult<Nothing> =
    this as? ApiResult.Failure ?: failure(ApiErrorCode.UNKNOWN, "未知错误")
