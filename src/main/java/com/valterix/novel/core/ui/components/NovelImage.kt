/*
 * Picks how to draw one image reference. Blank references show the caller's fallback. "asset:"
 * references are decoded from APK assets into a downscaled bitmap, cached per path in a shared
 * map. Everything else goes to Coil, after relative paths are joined to a base host. GIFs animate
 * only on request, through one lazily built ImageLoader shared by all calls, and loading or error
 * states reuse the caller's slots centred in the image bounds.
 */
package com.valterix.novel.core.ui.components

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.ImageLoader
import coil.compose.SubcomposeAsyncImage
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 内置资源前缀：对应 APK assets 中的文件，无网络时也能显示 */
const val ASSET_URL_PREFIX = "asset:"

/** 内置资源位图缓存（避免同一张图解码多次） */
private val assetCache = LinkedHashMap<String, ImageBitmap?>()

/**
 * The query string is cut before the extension test, so "a.GIF?w=200" counts as a GIF while
 * "a.gif.png" does not.
 */
fun isGifUrl(url: String?): Boolean =
    !url.isNullOrBlank() && url.substringBefore('?').trim().endsWith(".gif", ignoreCase = true)

/**
 * GIF 专用 ImageLoader：
 * 仅当 animated 且 URL 是 .gif 时使用 GIF 解码器。
 */
private val gifLoaderRef = AtomicReference<ImageLoader?>()

/**
 * Built on the application context, so the process-wide reference holds no Activity.
 */
private fun gifImageLoader(context: Context): ImageLoader {
    gifLoaderRef.get()?.let { return it }
    val appContext = context.applicationContext

    val loader = ImageLoader.Builder(appContext)
        .components {
            // API 28 and up decodes through the platform ImageDecoder; older devices use Coil's
            // own GIF decoder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(ImageDecoderDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }
        .build()

    // 只初始化一次；并发时用先创建的那个
    gifLoaderRef.compareAndSet(null, loader)
    // If another thread stored its loader first, compareAndSet fails and that earlier loader is
    // returned, so all callers share one instance.
    return gifLoaderRef.get() ?: loader
}

/**
 * Placement of the badge is left to the caller's modifier.
 */
@Composable
fun GifBadge(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .roundedClip()
            .background(Color(0x99000000))
            .padding(horizontal = 5.dp, vertical = 1.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "GIF",
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 12.sp
        )
    }
}

private fun Modifier.roundedClip() = this.clip(RoundedCornerShape(3.dp))

/**
 * 图片：
 * - asset:... → 本地 Bitmap（无网络时也稳）
 * - 其它 http(s)/相对路径 → Coil
 */
@Composable
fun NovelImage(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    fallback: @Composable () -> Unit,
    errorFallback: @Composable () -> Unit = { ImageUnavailablePlaceholder(modifier) },
    animated: Boolean = false
) {
    // Null or blank URLs never reach Coil; the caller's placeholder fills the given bounds
    // instead.
    if (url.isNullOrBlank()) {
        CenteredSlot(modifier, fallback)
        return
    }

    // A failed asset decode shows errorFallback, not the loading fallback.
    if (url.startsWith(ASSET_URL_PREFIX)) {
        val path = url.removePrefix(ASSET_URL_PREFIX)
        val bitmap = rememberAssetBitmap(path)
        if (bitmap != null) {
            Image(
                bitmap = bitmap,
                contentDescription = contentDescription,
                modifier = modifier,
                contentScale = contentScale
            )
        } else {
            CenteredSlot(modifier, errorFallback)
        }
        return
    }

    // Both conditions are required: a .gif URL without animated=true takes the default Coil loader
    // below.
    if (animated && isGifUrl(url)) {
        val context = LocalContext.current
        SubcomposeAsyncImage(
            model = absoluteUrl(url),
            contentDescription = contentDescription,
            imageLoader = gifImageLoader(context),
            modifier = modifier,
            loading = { CenteredSlot(content = fallback) },
            error = { CenteredSlot(content = errorFallback) },
            contentScale = contentScale
        )
        return
    }

    SubcomposeAsyncImage(
        model = absoluteUrl(url),
        contentDescription = contentDescription,
        modifier = modifier,
        loading = { CenteredSlot(content = fallback) },
        error = { CenteredSlot(content = errorFallback) },
        contentScale = contentScale
    )
}

@Composable
private fun CenteredSlot(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        content()
    }
}

@Composable
private fun rememberAssetBitmap(path: String): ImageBitmap? {
    val context = LocalContext.current
    // Seeding produceState with the cached bitmap lets an already decoded asset draw on the first
    // frame without flashing the fallback.
    val initial = assetCache[path]

    // Keyed on path, so a new path restarts the producer. getOrPut treats a stored null as absent,
    // so a failed decode is retried on the next request for that path.
    return produceState(initialValue = initial, path) {
        value = assetCache.getOrPut(path) {
            withContext(Dispatchers.IO) {
                loadAssetBitmap(context, path)
            }
        }
    }.value
}

private fun loadAssetBitmap(context: Context, path: String): ImageBitmap? {
    return runCatching {
        // This first pass reads only the dimensions, so no pixels are allocated before the sample
        // size is known.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.assets.open(path).use { input ->
            BitmapFactory.decodeStream(input, null, bounds)
        }

        val maxSide = 480
        var sample = 1
        // Doubles the sample until both sides fit within 480 px. For a 2000x1000 asset it goes
        // 1→2→4→8, because 2000/4 is still 500, giving 250x125. If the bounds pass fails, the
        // sizes are -1 and the sample stays 1.
        while (bounds.outWidth / sample > maxSide || bounds.outHeight / sample > maxSide) {
            sample *= 2
        }

        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = context.assets.open(path).use { input ->
            BitmapFactory.decodeStream(input, null, options)
        }
        // Any exception from opening or decoding is caught by runCatching and yields null.
        bitmap?.asImageBitmap()
    }.getOrNull()
}

/**
 * A leading slash is joined to the base host with its trailing slashes trimmed, so no double slash
 * appears; other non-http values pass through unchanged.
 */
internal fun absoluteUrl(value: String): String {
    if (value.startsWith("http://") || value.startsWith("https://")) {
        return value
    }
    if (value.startsWith("/")) {
        return imageBaseUrl().trimEnd('/') + value
    }
    return value
}

/** The host for relative image paths: the `novel.baseUrl` system property when set. */
private fun imageBaseUrl(): String =
    System.getProperty("novel.baseUrl")?.takeIf { it.isNotBlank() } ?: "https://api.novel.example/"
