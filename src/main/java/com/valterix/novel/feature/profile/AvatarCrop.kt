/*
 * Lets the user frame a picked photo under a square crop box and turns the framed square into
 * avatar JPEG bytes. cropGeometry maps the viewport size, bitmap size, zoom and pan offset to
 * where the photo is drawn and which bitmap pixels lie under the box. The dialog's Canvas and its
 * confirm button both call it with the same remembered state, so the drawn frame and the cut
 * square match. cropAndEncodeJpeg clamps that square to the bitmap, shrinks it to at most 512
 * pixels and compresses it as JPEG at quality 90. decodeSampled reads the image bounds first, then
 * decodes with a power-of-two sample size.
 */
package com.valterix.novel.feature.profile

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.valterix.novel.core.ui.components.PrimaryButton
import com.valterix.novel.core.ui.components.SecondaryButton
import com.valterix.novel.core.ui.theme.NovelSpacing
import java.io.ByteArrayOutputStream
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Larger photos are decoded subsampled to at most this many pixels on their long side. */
private const val MAX_SOURCE_DIMENSION = 2048

/** The uploaded avatar is at most this many pixels square. */
private const val AVATAR_OUTPUT_SIZE = 512

/** Share of the viewport's short side that the crop square takes. */
private const val CROP_BOX_SHARE = 0.8f

/**
 * Where the photo lies under the square crop box. [fx]/[fy] are the photo's offsets from centred,
 * held so that the box stays covered; [srcX]/[srcY]/[srcSize] are the box in bitmap pixels.
 */
internal data class CropGeometry(
    val fx: Float,
    val fy: Float,
    val scale: Float,
    val imageLeft: Float,
    val imageTop: Float,
    val boxLeft: Float,
    val boxTop: Float,
    val boxSize: Float,
    val srcX: Float,
    val srcY: Float,
    val srcSize: Float,
)

/**
 * At zoom 1 the photo's short side fills the crop box; [boxX]/[boxY] move the photo from centred
 * and are clamped so that no part of the box is left uncovered.
 */
internal fun cropGeometry(
    viewW: Int,
    viewH: Int,
    bmpW: Int,
    bmpH: Int,
    zoom: Float,
    boxX: Float,
    boxY: Float,
): CropGeometry {
    /**
     * Example: for a 1000×2000 viewport, a 3000×2000 bitmap and zoom 1, boxSize is 800 and scale
     * is 800 / 2000 = 0.4, so the photo is drawn 1200×800.
     */
    val boxSize = min(viewW, viewH) * CROP_BOX_SHARE
    val scale = boxSize / min(bmpW, bmpH) * zoom
    val imgW = bmpW * scale
    val imgH = bmpH * scale
    /**
     * coerceAtLeast keeps each range non-negative, because coerceIn throws when its minimum
     * exceeds its maximum. Continuing the example, maxX is (1200 − 800) / 2 = 200 and maxY is 0,
     * so a pan of boxX = 500 becomes fx = 200.
     */
    val maxX = ((imgW - boxSize) / 2f).coerceAtLeast(0f)
    val maxY = ((imgH - boxSize) / 2f).coerceAtLeast(0f)
    val fx = boxX.coerceIn(-maxX, maxX)
    val fy = boxY.coerceIn(-maxY, maxY)
    /**
     * With fx = 200, imageLeft is −100 + 200 = 100, which equals boxLeft. srcX is then 0, srcY is
     * 0 and srcSize is 800 / 0.4 = 2000, so the box starts at the photo's left edge.
     */
    val imageLeft = (viewW - imgW) / 2f + fx
    val imageTop = (viewH - imgH) / 2f + fy
    val boxLeft = (viewW - boxSize) / 2f
    val boxTop = (viewH - boxSize) / 2f
    return CropGeometry(
        fx = fx,
        fy = fy,
        scale = scale,
        imageLeft = imageLeft,
        imageTop = imageTop,
        boxLeft = boxLeft,
        boxTop = boxTop,
        boxSize = boxSize,
        srcX = (boxLeft - imageLeft) / scale,
        srcY = (boxTop - imageTop) / scale,
        srcSize = boxSize / scale,
    )
}

/** Cuts the crop square out of [bitmap], shrinks it to the avatar size and encodes it as JPEG. */
internal fun cropAndEncodeJpeg(bitmap: Bitmap, geometry: CropGeometry): ByteArray? = runCatching {
    // Rounding can land one pixel past an edge. The clamps keep x and y inside the bitmap, and
    // they keep x + size and y + size within its width and height so createBitmap gets a valid
    // region.
    val x = geometry.srcX.roundToInt().coerceIn(0, bitmap.width - 1)
    val y = geometry.srcY.roundToInt().coerceIn(0, bitmap.height - 1)
    val size = geometry.srcSize.roundToInt().coerceIn(1, min(bitmap.width - x, bitmap.height - y))
    val cropped = Bitmap.createBitmap(bitmap, x, y, size, size)
    // Only larger crops are scaled. A 2000-pixel crop becomes 512×512, and a 300-pixel crop stays
    // 300×300.
    val output = if (size > AVATAR_OUTPUT_SIZE) {
        Bitmap.createScaledBitmap(cropped, AVATAR_OUTPUT_SIZE, AVATAR_OUTPUT_SIZE, true)
    } else {
        cropped
    }
    // Any exception from cropping, scaling or compressing is caught by runCatching, and the
    // function then returns null.
    ByteArrayOutputStream().use { stream ->
        output.compress(Bitmap.CompressFormat.JPEG, 90, stream)
        stream.toByteArray()
    }
}.getOrNull()

/** Decodes the picked photo, subsampled by powers of two until its long side fits [maxDimension]. */
internal fun decodeSampled(resolver: ContentResolver, uri: String, maxDimension: Int): Bitmap? = runCatching {
    val source = Uri.parse(uri)
    // With inJustDecodeBounds set, this pass only fills outWidth and outHeight. The image itself
    // is not decoded.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    // A non-positive width or height means no usable image header was read, so the function
    // returns null.
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return@runCatching null
    var sample = 1
    // Example: a 5000×3000 photo with a limit of 2048 gives 5000 / 1 > 2048 and then 5000 / 2 =
    // 2500 > 2048. Next, 5000 / 4 = 1250 fits, so sample is 4 and the decode is about 1250×750.
    while (max(bounds.outWidth, bounds.outHeight) / sample > maxDimension) sample *= 2
    val options = BitmapFactory.Options().apply { inSampleSize = sample }
    // A fresh stream is opened here because the bounds pass has already consumed the first one.
    resolver.openInputStream(source)?.use { BitmapFactory.decodeStream(it, null, options) }
}.getOrNull()

/**
 * Full-screen cropper for a picked photo: drag to move, pinch to zoom; the circle shows the
 * avatar. [onConfirm] gets the JPEG bytes and their MIME type.
 */
@Composable
internal fun AvatarCropDialog(
    sourceUri: String,
    onDismiss: () -> Unit,
    onConfirm: (ByteArray, String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Only the bitmap is keyed on sourceUri and reset to null for a new photo. Zoom, pan,
    // viewport, processing and error are remembered without keys.
    val source = remember(sourceUri) { mutableStateOf<Bitmap?>(null) }
    val processing = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val zoom = remember { mutableFloatStateOf(1f) }
    // The viewport stays zero until onSizeChanged reports the box's size. Drawing and confirming
    // both wait for a non-zero size.
    val viewport = remember { mutableStateOf(IntSize.Zero) }
    val boxX = remember { mutableFloatStateOf(0f) }
    val boxY = remember { mutableFloatStateOf(0f) }
    // The bitmap is loaded on the IO dispatcher. A null result sets the error message, which also
    // stops the spinner below from showing.
    LaunchedEffect(sourceUri) {
        val bitmap = withContext(Dispatchers.IO) {
            loadAvatarBitmap(context.contentResolver, sourceUri, MAX_SOURCE_DIMENSION)
        }
        if (bitmap == null) error.value = "图片读取失败，请换一张" else source.value = bitmap
    }
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        Column(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .clipToBounds()
                    .onSizeChanged { viewport.value = it }
                    .pointerInput(source.value, AvatarCropGestureHandler(source, processing, zoom, viewport, boxX, boxY)),
                contentAlignment = Alignment.Center,
            ) {
                val bitmap = source.value
                val box = viewport.value
                if (bitmap == null) {
                    if (error.value == null) CircularProgressIndicator(color = Color.White)
                } else if (box.width > 0 && box.height > 0) {
                    // Conversion is remembered per bitmap, so zoom or pan changes do not repeat it
                    // on each recomposition.
                    val image = remember(bitmap) { bitmap.asImageBitmap() }
                    // Reading the zoom and pan state values here makes this content recompose, and
                    // redraw, whenever a gesture changes them.
                    val geo = cropGeometry(
                        box.width, box.height, bitmap.width, bitmap.height,
                        zoom.floatValue, boxX.floatValue, boxY.floatValue,
                    )
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        drawImage(
                            image = image,
                            dstOffset = IntOffset(geo.imageLeft.roundToInt(), geo.imageTop.roundToInt()),
                            dstSize = IntSize(
                                (bitmap.width * geo.scale).roundToInt(),
                                (bitmap.height * geo.scale).roundToInt(),
                            ),
                        )
                        // The circle is inscribed in the square crop box, so it shows exactly what
                        // the avatar keeps.
                        val radius = geo.boxSize / 2f
                        val center = Offset(geo.boxLeft + radius, geo.boxTop + radius)
                        val hole = Path().apply {
                            addOval(Rect(center, radius))
                        }
                        // Everything outside the circle is dimmed.
                        clipPath(hole, ClipOp.Difference) { drawRect(Color.Black.copy(alpha = 0.55f)) }
                        // A 2-pixel white outline marks the circle's edge over the dimmed area.
                        drawCircle(Color.White, radius, center, style = Stroke(width = 2f))
                    }
                }
            }
            error.value?.let { msg ->
                Text(
                    text = msg,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = NovelSpacing.s4, vertical = NovelSpacing.s2),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(NovelSpacing.s4),
                horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
            ) {
                // Cancel is disabled while processing so the dialog is not dismissed mid-encode.
                SecondaryButton(
                    text = "取消",
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    enabled = !processing.value,
                )
                PrimaryButton(
                    text = if (processing.value) "处理中…" else "使用",
                    onClick = {
                        val bitmap = source.value
                        val box = viewport.value
                        if (bitmap != null && box.width > 0 && box.height > 0 && !processing.value) {
                            // The geometry is computed from the state at click time, the same
                            // inputs the Canvas last drew with.
                            val geo = cropGeometry(
                                box.width, box.height, bitmap.width, bitmap.height,
                                zoom.floatValue, boxX.floatValue, boxY.floatValue,
                            )
                            // processing is set before the coroutine starts, which disables both
                            // buttons until it is cleared.
                            processing.value = true
                            error.value = null
                            scope.launch { deliverAvatarCrop(bitmap, geo, processing, error, onConfirm) }
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = source.value != null && !processing.value,
                )
            }
        }
    }
}
