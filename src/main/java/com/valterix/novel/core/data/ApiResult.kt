package com.valterix.novel.core.data

/**
 * Any non-Success result yields null, dropping the error.
 */
fun <T> ApiResult<T>.getOrNull(): T? = (this as? ApiResult.Success<T>)?.data
fun <T> T.toSuccess(): ApiResult<T> = ApiResult.Success(this)
fun failure(code: ApiErrorCode, message: String): ApiResult<Nothing> =
    ApiResult.Failure(ApiError(code, message))
