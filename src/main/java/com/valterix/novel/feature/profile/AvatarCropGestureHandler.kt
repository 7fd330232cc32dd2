/*
 * Pointer-input handler for the avatar crop view that repeats per gesture, passing the shared
 * bitmap, zoom, viewport, offset and processing state to handleCropGestures, which updates that
 * state in place.
 */
package com.valterix.novel.feature.profile

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

internal class AvatarCropGestureHandler(
    private val source: MutableState<Bitmap?>,
    private val processing: MutableState<Boolean>,
    private val zoom: MutableFloatState,
    private val viewport: MutableState<IntSize>,
    private val boxX: MutableFloatState,
    private val boxY: MutableFloatState,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Checked once when the handler starts; with no bitmap present it returns and listens to
        // no gestures.
        if (source.value == null) return
        awaitEachGesture {
            handleCropGestures(processing, zoom, source, viewport, boxX, boxY)
        }
    }
}
