package com.valterix.novel.core.network

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/** Puts `Authorization: Bearer <token>` on each request while a session token is stored. */
class BearerTokenInterceptor(private val sessionStore: SessionStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = sessionStore.tokenSnapshot() ?: return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
    }
}

/** Builds [NovelApi] on [client] (which should carry a [BearerTokenInterceptor]) with [NovelJson]. */
fun createNovelApi(baseUrl: String, client: OkHttpClient): NovelApi =
    Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(NovelJson.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(NovelApi::class.java)
