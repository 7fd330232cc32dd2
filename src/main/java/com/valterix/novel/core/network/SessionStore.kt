/*
 * Declares suspend token and publicId reads, a token Flow, a non-suspending token snapshot, and
 * save with optional expiry and publicId.
 */
package com.valterix.novel.core.network

import kotlinx.coroutines.flow.Flow

/**
 * 会话令牌与 publicId 的持久化接口。
 */
interface SessionStore {
    suspend fun token(): String?

    fun tokenFlow(): Flow<String?>

    fun tokenSnapshot(): String?

    suspend fun publicId(): String?

    suspend fun save(
        token: String,
        expiresAtMillis: Long?,
        publicId: String? = null,
    )

    suspend fun clear()
}
