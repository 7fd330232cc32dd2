/*
 * Runs one crop gesture from the first down until every pointer lifts, turning multi-touch into
 * zoom and single-pointer drags into offset changes. While processing is true no state changes,
 * but moved pointer changes are still consumed.
 */
package com.valterix.novel.feature.profile

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.IntSize

internal suspend fun AwaitPointerEventScope.handleCropGestures(
    processing: MutableState<Boolean>,
    zoom: MutableFloatState,
    source: MutableState<Bitmap?>,
    viewport: MutableState<IntSize>,
    boxX: MutableFloatState,
    boxY: MutableFloatState,
) {
    // The down need not be unconsumed, so the gesture starts even if another handler consumed it.
    awaitFirstDown(requireUnconsumed = false)
    do {
        val event = awaitPointerEvent()
        val pointers = event.changes.count { it.pressed }
        if (!processing.value) {
            if (pointers > 1) {
                val zoomChange = event.calculateZoom()
                // Rejects NaN, infinite or non-positive factors; the product is clamped to 1..6,
                // so zoom 5 with factor 1.5 becomes 6.
                if (zoomChange.isFinite() && zoomChange > 0f) {
                    zoom.floatValue = (zoom.floatValue * zoomChange).coerceIn(1f, 6f)
                }
            } else {
                val pan = event.calculatePan()
                val bitmap = source.value
                val box = viewport.value
                if (bitmap != null && box.width > 0 && box.height > 0) {
                    val geo = cropGeometry(
                        box.width,
                        box.height,
                        bitmap.width,
                        bitmap.height,
                        zoom.floatValue,
                        boxX.floatValue,
                        boxY.floatValue,
                    )
                    // Rebases on the fx/fy that cropGeometry derives from viewport, bitmap size,
                    // zoom and current offset, then adds the drag delta.
                    boxX.floatValue = geo.fx + pan.x
                    boxY.floatValue = geo.fy + pan.y
                }
            }
        }
        event.changes.forEach { change ->
            if (change.position != change.previousPosition) change.consume()
        }
    } while (event.changes.any { it.pressed })
}
