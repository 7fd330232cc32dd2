/*
 * Runs a suspending Retrofit request and turns its outcome into an ApiResult. Exceptions thrown by
 * the request go to networkFailure. A successful response becomes Success. An error response goes
 * to parseError, which prefers the code and message decoded from the error body. When the body
 * yields no code, it falls back to the HTTP status, and it uses a per-code default message when
 * the body gives none.
 */
package com.valterix.novel.core.network

import com.valterix.novel.core.data.ApiError
import com.valterix.novel.core.data.ApiErrorCode
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.failure
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import retrofit2.Response

/**
 * Converts a Retrofit call into [ApiResult], translating every failure mode —
 * HTTP error, unparseable body, connectivity loss — into a typed value.
 */
object ApiCall {

    /**
     * Unknown keys and relaxed JSON syntax in an error body still decode rather than throwing, so
     * extra server fields don't push parsing onto the HTTP-status fallback.
     */
    private val json = Json { ignoreUnknownKeys = true ; isLenient = true; encodeDefaults = false }

    /**
     * Any Throwable from call() is classified by networkFailure. The one exception is
     * cancellation, which is rethrown.
     */
    suspend fun <T> execute(call: suspend () -> Response<T>): ApiResult<T> {
        val response = try {
            call()
        } catch (t: Throwable) {
            return networkFailure(t)
        }
        return unwrap(response)
    }

    /** For endpoints whose 2xx body is empty or ignorable. */
    suspend fun executeUnit(call: suspend () -> Response<*>): ApiResult<Unit> {
        val response = try {
            call()
        } catch (t: Throwable) {
            return networkFailure(t)
        }
        // Only the status is checked, so an empty or null 2xx body still yields Success(Unit).
        return if (response.isSuccessful) ApiResult.Success(Unit)
        else ApiResult.Failure(parseError(response.code(), response.errorBody()?.string()))
    }

    private fun <T> unwrap(response: Response<T>): ApiResult<T> {
        if (response.isSuccessful) {
            // A 2xx response with a null body, such as a 204, becomes an UNKNOWN failure; such
            // endpoints should use executeUnit.
            val body = response.body()
                ?: return failure(ApiErrorCode.UNKNOWN,
                    "服务端返回空响应体（HTTP ${response.code()}）")
            return ApiResult.Success(body)
        }
        return ApiResult.Failure(parseError(response.code(), response.errorBody()?.string()))
    }

    fun parseError(httpCode: Int, errorBodyJson: String?): ApiError {
        val envelope = runCatching {
            // A null or blank body skips decoding. Any decode failure is caught by runCatching and
            // becomes null, so a non-JSON error page falls back to the HTTP status.
            errorBodyJson?.takeIf { it.isNotBlank() }?.let { json.decodeFromString(ErrorEnvelope.serializer(), it).error }
        }.getOrNull()

        val wireCode = envelope?.code
        val message = envelope?.message?.takeIf { it.isNotBlank() }
        // A wire code that is present wins over the status, even an unrecognised one. For example,
        // a 401 carrying code "foo" maps to UNKNOWN. Meanwhile " idempotency_conflict " maps to
        // CONFLICT_VERSION after trimming and uppercasing.
        val code = wireCode?.let { fromWireName(it) } ?: fromHttpStatus(httpCode)
        return ApiError(code, message ?: defaultMessage(code))
    }

    /**
     * Maps wire error names to [ApiErrorCode]. Names not covered by this table
     * map to [ApiErrorCode.UNKNOWN], so a newly introduced server code never
     * crashes parsing. Names without their own catalog entry collapse into
     * nearby semantics.
     */
    fun fromWireName(name: String): ApiErrorCode = when (name.trim().uppercase()) {
        "AUTH_REQUIRED" -> ApiErrorCode.AUTH_REQUIRED
        "ACTIVATION_REQUIRED" -> ApiErrorCode.ACTIVATION_REQUIRED
        "FORBIDDEN" -> ApiErrorCode.FORBIDDEN
        "CONFLICT_VERSION" -> ApiErrorCode.CONFLICT_VERSION
        "VALIDATION_FAILED" -> ApiErrorCode.VALIDATION_FAILED
        "TARGET_UNAVAILABLE" -> ApiErrorCode.TARGET_UNAVAILABLE
        "RATE_LIMITED" -> ApiErrorCode.RATE_LIMITED
        "PLATFORM_NOT_SUPPORTED" -> ApiErrorCode.PLATFORM_NOT_SUPPORTED
        "NOT_A_BOOK_PAGE" -> ApiErrorCode.NOT_A_BOOK_PAGE
        "BOOK_DUPLICATE" -> ApiErrorCode.BOOK_DUPLICATE
        "EMAIL_NOT_REGISTERED" -> ApiErrorCode.VALIDATION_FAILED
        "INSUFFICIENT_BALANCE" -> ApiErrorCode.VALIDATION_FAILED
        "BOOK_BANNED" -> ApiErrorCode.VALIDATION_FAILED
        "ADMIN_SUSPENDED" -> ApiErrorCode.FORBIDDEN
        "INTERNAL_ERROR" -> ApiErrorCode.UNKNOWN
        "IDEMPOTENCY_CONFLICT" -> ApiErrorCode.CONFLICT_VERSION
        else -> ApiErrorCode.UNKNOWN
    }

    /**
     * Used only when the body supplies no wire code. Every status not listed, including 5xx, maps
     * to UNKNOWN.
     */
    private fun fromHttpStatus(httpCode: Int): ApiErrorCode = when (httpCode) {
        401 -> ApiErrorCode.AUTH_REQUIRED
        403 -> ApiErrorCode.FORBIDDEN
        409 -> ApiErrorCode.CONFLICT_VERSION
        410 -> ApiErrorCode.TARGET_UNAVAILABLE
        422 -> ApiErrorCode.VALIDATION_FAILED
        429 -> ApiErrorCode.RATE_LIMITED
        in 500..599 -> ApiErrorCode.UNKNOWN
        else -> ApiErrorCode.UNKNOWN
    }

    /**
     * The when over the enum is exhaustive, so adding an ApiErrorCode without a message here fails
     * to compile.
     */
    private fun defaultMessage(code: ApiErrorCode): String = when (code) {
        ApiErrorCode.AUTH_REQUIRED -> "请先完成邮箱认证"
        ApiErrorCode.ACTIVATION_REQUIRED -> "请先完成首次签到以激活账号"
        ApiErrorCode.FORBIDDEN -> "没有执行该操作的权限"
        ApiErrorCode.CONFLICT_VERSION -> "数据已被更新，请刷新后重试"
        ApiErrorCode.VALIDATION_FAILED -> "提交内容不符合要求"
        ApiErrorCode.TARGET_UNAVAILABLE -> "目标内容已不可访问"
        ApiErrorCode.RATE_LIMITED -> "操作过于频繁，请稍后重试"
        ApiErrorCode.PLATFORM_NOT_SUPPORTED -> "该平台暂不支持自动抓取，请手动填写"
        ApiErrorCode.NOT_A_BOOK_PAGE -> "该链接不是书籍页面，请检查后重试"
        ApiErrorCode.BOOK_DUPLICATE -> "这本书已经在书库中了"
        ApiErrorCode.NETWORK -> "网络连接失败，请检查网络后重试"
        ApiErrorCode.UNKNOWN -> "服务暂时不可用"
    }

    /**
     * The two specific exception types are subclasses of IOException, so they must precede the
     * IOException branch or their messages would never be chosen. Cancellation is rethrown so a
     * cancelled coroutine stops instead of receiving a Failure.
     */
    private fun <T> networkFailure(t: Throwable): ApiResult<T> = when (t) {
        is CancellationException -> throw t // never swallow cooperative cancellation
        is UnknownHostException -> failure(ApiErrorCode.NETWORK, "无法连接服务器，请检查网络")
        is SocketTimeoutException -> failure(ApiErrorCode.NETWORK, "请求超时，请重试")
        is IOException -> failure(ApiErrorCode.NETWORK, "网络连接失败，请检查网络后重试")
        else -> failure(ApiErrorCode.UNKNOWN, t.message ?: "未知错误")
    }
}
