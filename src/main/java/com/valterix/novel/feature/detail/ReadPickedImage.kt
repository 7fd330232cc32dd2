package com.valterix.novel.feature.detail

import android.content.ContentResolver

/**
 * Read a picked image.
 */
internal fun readPickedImage(
    resolver: ContentResolver,
    uri: String,
    maxBytes: Long,
    maxGifBytes: Long,
): PickResult = readPickedBytes(resolver, uri, maxBytes, maxGifBytes)
