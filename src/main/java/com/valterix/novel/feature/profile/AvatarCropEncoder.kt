/*
 * Crops and encodes via cropAndEncodeJpeg; callers treat null as failure.
 */
package com.valterix.novel.feature.profile

import android.graphics.Bitmap

internal fun encodeAvatarCrop(bitmap: Bitmap, geometry: CropGeometry): ByteArray? =
    cropAndEncodeJpeg(bitmap, geometry)
