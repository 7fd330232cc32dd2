/*
 * Encodes the crop on the IO dispatcher, then clears the processing flag and either posts an error
 * message or hands JPEG bytes to onCropped.
 */
package com.valterix.novel.feature.profile

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deliverAvatarCrop(
    bitmap: Bitmap,
    geometry: CropGeometry,
    processing: MutableState<Boolean>,
    error: MutableState<String?>,
    onCropped: (ByteArray, String) -> Unit,
) {
    val bytes = withContext(Dispatchers.IO) { encodeAvatarCrop(bitmap, geometry) }
    // Cleared before branching, so both failure and success end processing.
    processing.value = false
    if (bytes == null) {
        error.value = "图片处理失败，请重试"
    } else {
        onCropped(bytes, "image/jpeg")
    }
}
