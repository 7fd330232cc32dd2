/*
 * Delegates avatar decoding from a URI string to decodeSampled, capped by the maximum source
 * dimension.
 */
package com.valterix.novel.feature.profile

import android.content.ContentResolver
import android.graphics.Bitmap

internal fun loadAvatarBitmap(
    resolver: ContentResolver,
    sourceUri: String,
    maxSourceDimension: Int,
): Bitmap? = decodeSampled(resolver, sourceUri, maxSourceDimension)
