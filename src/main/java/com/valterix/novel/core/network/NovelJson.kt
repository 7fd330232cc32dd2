package com.valterix.novel.core.network

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy

/**
 * The wire format shared by the Retrofit converter and the backend's stand-in: snake_case names
 * (`next_cursor`, `unread_count`), unknown keys ignored, nulls left out, defaults written.
 */
@OptIn(ExperimentalSerializationApi::class)
val NovelJson: Json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    encodeDefaults = true
    namingStrategy = JsonNamingStrategy.SnakeCase
}
