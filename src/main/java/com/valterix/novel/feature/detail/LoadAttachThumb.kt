package com.valterix.novel.feature.detail

import android.content.ContentResolver
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.ImageBitmap

/**
 * Decodes a downsampled thumbnail (at most 320px per side) of the image at [uri], or null on failure.
 */
internal fun loadAttachThumb(
    uri: String,
    resolver: ContentResolver,
): ImageBitmap? = runCatching {
    val parsedUri = Uri.parse(uri)
    // The first pass reads only the dimensions. The stream is opened again for the real decode.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    resolver.openInputStream(parsedUri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    var sample = 1
    // The sample size is a power of two, e.g. 1000x600 gives 4 (250x150). Unknown bounds leave it
    // at 1.
    while (bounds.outWidth / sample > 320 || bounds.outHeight / sample > 320) sample *= 2
    val opts = BitmapFactory.Options().apply { inSampleSize = sample }
    resolver.openInputStream(parsedUri)?.use { BitmapFactory.decodeStream(it, null, opts) }?.asImageBitmap()
}.getOrNull()
