/*
 * Serves the unread-count endpoint from an in-process JDK HttpServer and calls it through
 * createNovelApi, using an OkHttp client that carries BearerTokenInterceptor. The handler records
 * each request's Authorization header. FixedSession keeps the token in a plain var, so clearing it
 * between two calls shows whether the interceptor reads the token again for every request.
 */
package com.valterix.novel.core.network

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class BearerTokenInterceptorTest {
    /**
     * Every read returns value; save keeps only the token and ignores the expiry and publicId.
     */
    private class FixedSession(var value: String?) : SessionStore {
        override suspend fun token() = value
        override fun tokenFlow(): Flow<String?> = flowOf(value)
        override fun tokenSnapshot() = value
        override suspend fun publicId(): String? = null
        override suspend fun save(token: String, expiresAtMillis: Long?, publicId: String?) { value = token }
        override suspend fun clear() { value = null }
    }

    @Test
    fun bearerHeaderFollowsTheStoredToken() = runBlocking {
        val seen = mutableListOf<String?>()
        // Port 0 lets the system pick a free port, which is read back from server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/v1/notifications/unread-count") { exchange ->
            seen += exchange.requestHeaders.getFirst("Authorization")
            val body = """{"unread_count":3}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val session = FixedSession("abc")
            val client = OkHttpClient.Builder().addInterceptor(BearerTokenInterceptor(session)).build()
            val api = createNovelApi("http://127.0.0.1:${server.address.port}/", client)
            // Also checks that the JSON field unread_count is read into unreadCount.
            assertEquals(3, api.unreadCount().body()?.unreadCount)
            session.clear()
            api.unreadCount()
            assertEquals("Bearer abc", seen[0])
            // Once the token is cleared, no Authorization header is sent at all.
            assertNull(seen[1])
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0)
        }
    }
}
