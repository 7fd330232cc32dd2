/*
 * Attaches images to a reply draft and lets the user pick a book to recommend.
 * rememberAttachImageController launches the system photo picker and appends new ReplyImage
 * entries through the caller's onImagesChange. It then reads each file off the main thread within
 * size caps, uploads it through an ImageUploader, and patches progress, URL or error back onto the
 * entry by uri. ReplyAttachGrid draws that list three to a row with progress, retry and remove
 * overlays, and AttachThumb decodes local thumbnails. BookSearchDialog searches once typing pauses
 * and hands the chosen book with a reason to onPick. The caller owns the image list; this code
 * only reads it through images and replaces it through onImagesChange.
 */
package com.valterix.novel.feature.detail

import android.content.ContentResolver
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.Book
import com.valterix.novel.core.ui.components.NovelImage
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Most images one draft takes. */
private const val MAX_ATTACH_IMAGES = 9
/**
 * Size caps checked while reading: 10 MiB (10 × 1024 × 1024 bytes) for still images and 5 MiB for
 * GIFs. The rejection message divides back to whole MB, so it reads 10 or 5.
 */
private const val MAX_IMAGE_BYTES = 10L * 1024 * 1024
private const val MAX_GIF_BYTES = 5L * 1024 * 1024

/** Uploads an image's bytes; [fileName] carries the image's type. Returns the image's URL. */
interface ImageUploader {
    /**
     * Returns Success with the image URL or Failure with an error. The controller stores each
     * progress value as the image's uploadFraction, which the progress ring draws.
     */
    suspend fun upload(bytes: ByteArray, fileName: String, onProgress: (Float) -> Unit): ApiResult<String>
}

/** A picked image read from the device, or why it was refused. */
sealed class PickResult {
    /**
     * bytes is the whole file as read. mimeType is what the resolver reported, or image/jpeg when
     * it reported nothing.
     */
    class Picked(val bytes: ByteArray, val mimeType: String) : PickResult()

    /**
     * The message becomes the image's error text in the grid.
     */
    data class Rejected(val message: String) : PickResult()
}

/** Reads a picked image whole, refusing one over [maxBytes] ([maxGifBytes] for a GIF). */
internal fun readPickedBytes(
    resolver: ContentResolver,
    uri: String,
    maxBytes: Long,
    maxGifBytes: Long,
): PickResult = runCatching {
    // runCatching wraps the parse, the type lookup, the open and the reads, so any exception
    // becomes the generic cannot-read rejection.
    val parsed = Uri.parse(uri)
    // An unknown type counts as image/jpeg and so gets the larger cap.
    val mimeType = resolver.getType(parsed) ?: "image/jpeg"
    val gif = mimeType == "image/gif"
    val cap = if (gif) maxGifBytes else maxBytes
    // A null stream falls through to the cannot-read rejection.
    val bytes = resolver.openInputStream(parsed)?.use { input ->
        val out = ByteArrayOutputStream()
        // Reads 8 KiB at a time and keeps a running total to compare with the cap.
        val buffer = ByteArray(8192)
        var total = 0L
        while (true) {
            val count = input.read(buffer)
            if (count < 0) break
            // Example: a 6 MiB GIF passes the 5,242,880-byte cap partway through and is rejected,
            // while a 6 MiB JPEG is read whole.
            total += count
            // Stops reading as soon as the cap is passed, so a huge file is never held whole.
            if (total > cap) {
                // This return leaves readPickedBytes itself, because use and runCatching are
                // inline; use still closes the stream on the way out.
                return PickResult.Rejected(if (gif) "动图不能超过 ${cap / 1024 / 1024} MB" else "图片不能超过 ${cap / 1024 / 1024} MB")
            }
            out.write(buffer, 0, count)
        }
        // read returns -1 at end of stream, and the collected bytes are then the whole file.
        out.toByteArray()
    } ?: return PickResult.Rejected("无法读取图片")
    PickResult.Picked(bytes, mimeType)
}.getOrElse { PickResult.Rejected("无法读取图片") }

/** Replaces the image with [uri] by [transform] of it; the other images stay as they are. */
internal fun patchAttachImage(
    onImagesChange: (List<ReplyImage>) -> Unit,
    images: () -> List<ReplyImage>,
    uri: String,
    transform: (ReplyImage) -> ReplyImage,
) {
    // images() is read at call time, so the patch applies to the newest list rather than one
    // captured when the upload began. Every entry with a matching uri is replaced.
    onImagesChange(images().map { if (it.uri == uri) transform(it) else it })
}

/** Opens the photo picker ([launch]) and uploads what is picked; [retry] uploads a failed image again. */
class AttachImageController(
    val launch: () -> Unit,
    val retry: (String) -> Unit,
)

/**
 * Picks images into the draft that [images] reads and [onImagesChange] writes, and uploads each one
 * through [uploader], keeping its progress, URL or error on the image.
 */
@Composable
fun rememberAttachImageController(
    images: () -> List<ReplyImage>,
    onImagesChange: (List<ReplyImage>) -> Unit,
    uploader: ImageUploader?,
): AttachImageController {
    /**
     * The resolver comes from the current context and is used on the IO dispatcher to read picked
     * files.
     */
    val resolver = LocalContext.current.contentResolver
    val scope = rememberCoroutineScope()
    /**
     * Upload coroutines and picker results can outlive many recompositions. rememberUpdatedState
     * lets them read the caller's latest list, callback and uploader instead of the first ones
     * captured.
     */
    val currentImages by rememberUpdatedState(images)
    val currentOnChange by rememberUpdatedState(onImagesChange)
    val currentUploader by rememberUpdatedState(uploader)

    /**
     * One coroutine per image. A failure at any step marks only that image failed, with a message,
     * through failWith.
     */
    fun upload(uri: String) {
        scope.launch {
            val failWith: (String) -> Unit = { message ->
                patchAttachImage(currentOnChange, currentImages, uri) {
                    it.copy(failed = true, error = message)
                }
            }
            // Without an uploader the image is failed at once.
            val target = currentUploader ?: return@launch failWith("当前数据源不支持上传图片")
            // Reading runs on Dispatchers.IO, so large files do not block the main thread.
            val picked = withContext(Dispatchers.IO) {
                readPickedImage(resolver, uri, MAX_IMAGE_BYTES, MAX_GIF_BYTES)
            }
            // The cast holds because the sealed PickResult has exactly two subclasses.
            if (picked !is PickResult.Picked) return@launch failWith((picked as PickResult.Rejected).message)
            // The bytes and MIME type go to the uploader, and this coroutine suspends until the
            // upload settles.
            val result = target.upload(picked.bytes, picked.mimeType) { fraction ->
                // Progress arrives on the upload's thread; it is applied on this scope's thread so
                // it never races the other writes to the list.
                scope.launch { applyUploadFraction(uri, fraction, currentImages, currentOnChange) }
            }
            // Success stores the URL and sets the fraction to 1, so the grid stops showing
            // progress. Failure marks the image failed with the error's message.
            when (result) {
                is ApiResult.Success -> patchAttachImage(currentOnChange, currentImages, uri) {
                    it.copy(uploadFraction = 1f, remoteUrl = result.data, failed = false, error = null)
                }
                is ApiResult.Failure -> failWith(result.error.message)
            }
        }
    }

    /**
     * The system picker allows up to MAX_ATTACH_IMAGES per pick; the room left in the draft is
     * enforced below.
     */
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(MAX_ATTACH_IMAGES),
    ) { picked ->
        val current = currentImages()
        // Images already in the draft are skipped, and no more than the room left is taken.
        val fresh = picked.map { it.toString() }
            .distinct()
            .filter { uri -> current.none { it.uri == uri } }
            .take((MAX_ATTACH_IMAGES - current.size).coerceAtLeast(0))
        // Worked example: the draft holds 7 images and the user picks 4 new ones. The room is 9 −
        // 7 = 2, so only the first two are added and uploaded. A pick that only repeats images
        // already in the draft adds nothing.
        if (fresh.isNotEmpty()) {
            // New entries start at fraction 0 with no URL and no error. They are appended before
            // their uploads start, so the patches find them.
            currentOnChange(current + fresh.map { ReplyImage(it, 0f, null, false, null) })
            fresh.forEach { upload(it) }
        }
    }

    /**
     * Remembered per launcher, so recompositions return the same controller; its lambdas still see
     * the latest state through the updated-state holders.
     */
    return remember(picker) {
        AttachImageController(
            launch = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
            retry = { uri ->
                patchAttachImage(currentOnChange, currentImages, uri) {
                    // Retry clears the failure and resets progress before uploading again, so the
                    // cell switches from the retry overlay back to the progress ring.
                    it.copy(uploadFraction = 0f, failed = false, error = null)
                }
                upload(uri)
            },
        )
    }
}

/**
 * The draft's images, three to a row: the uploaded image or the local thumbnail, the upload's
 * progress, a retry on failure, and a remove mark. [onRemove] gets the image's index in [images].
 */
@Composable
fun ReplyAttachGrid(
    images: List<ReplyImage>,
    onRemove: (Int) -> Unit,
    onRetry: (uri: String) -> Unit,
) {
    val extended = NovelTheme.extended
    // Rows of three, with ATTACH_GAP between rows and between cells.
    Column(verticalArrangement = Arrangement.spacedBy(ATTACH_GAP)) {
        images.chunked(3).forEachIndexed { rowIdx, row ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(ATTACH_GAP)) {
                // index is the image's position in images: row 1, column 2 gives 1 × 3 + 2 = 5,
                // and that is what onRemove receives.
                row.forEachIndexed { colIdx, image ->
                    val index = rowIdx * 3 + colIdx
                    // Each cell takes an equal share of the row and stays square.
                    Box(modifier = Modifier.weight(1f).aspectRatio(1f)) {
                        // clip comes before background so the colour is painted inside the 8dp
                        // rounded corners.
                        Box(
                            Modifier
                                .fillMaxSize()
                                .clip(RoundedCornerShape(8.dp))
                                .background(extended.bgSurface3)
                        )
                        // Once uploaded, the remote URL is shown; before that, the cell shows the
                        // local thumbnail decoded from uri.
                        val remote = image.remoteUrl
                        if (remote != null) {
                            NovelImage(
                                url = remote,
                                contentDescription = "配图 ${index + 1}",
                                modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(8.dp)),
                                fallback = {},
                            )
                        } else {
                            AttachThumb(image.uri, Modifier.fillMaxSize().clip(RoundedCornerShape(8.dp)))
                        }
                        // A failed image shows the retry overlay with its error. Otherwise, an
                        // image not yet uploaded shows the progress ring. Tapping a failed cell
                        // calls onRetry with its uri.
                        if (image.failed) {
                            Column(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(Color.Black.copy(alpha = 0.55f))
                                    .clickable { onRetry(image.uri) }
                                    .padding(NovelSpacing.s1),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Text("重试", color = Color.White, style = MaterialTheme.typography.labelLarge)
                                image.error?.let {
                                    Text(
                                        it,
                                        color = Color.White.copy(alpha = 0.8f),
                                        maxLines = 2,
                                        overflow = TextOverflow.Ellipsis,
                                        style = MaterialTheme.typography.labelSmall,
                                    )
                                }
                            }
                        } else if (!image.uploaded) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clip(RoundedCornerShape(8.dp))
                                    .background(Color.Black.copy(alpha = 0.35f)),
                                contentAlignment = Alignment.Center,
                            ) {
                                // progress takes a lambda, so the current uploadFraction is read
                                // when the ring draws.
                                CircularProgressIndicator(
                                    progress = { image.uploadFraction },
                                    modifier = Modifier.size(24.dp),
                                    color = Color.White,
                                    strokeWidth = 2.dp,
                                )
                            }
                        }
                        // Declared last, so the remove mark sits above the overlays and still
                        // takes taps in its corner on a failed cell.
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(4.dp)
                                .size(20.dp)
                                .clip(CircleShape)
                                .background(Color.Black.copy(alpha = 0.55f))
                                .clickable { onRemove(index) },
                            contentAlignment = Alignment.Center,
                        ) { Icon(Icons.Filled.Close, "移除图片", tint = Color.White, modifier = Modifier.size(13.dp)) }
                    }
                }
                // Pads a short last row so cells keep a third of the width: 4 images leave a last
                // row of 1 image and 2 spacers.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f).aspectRatio(1f)) }
            }
        }
    }
}

/** The local image's thumbnail, decoded off the main thread. */
@Composable
private fun AttachThumb(uri: String, modifier: Modifier) {
    val resolver = LocalContext.current.contentResolver
    // Keyed on uri. The value stays null until decoding finishes, and nothing is drawn over the
    // cell's background until then, or at all if decoding yields null.
    val thumb by produceState<ImageBitmap?>(null, uri) {
        value = withContext(Dispatchers.IO) { loadAttachThumb(uri, resolver) }
    }
    thumb?.let { Image(it, contentDescription = null, modifier = modifier, contentScale = ContentScale.Crop) }
}

/**
 * 推书：按书名或作者搜索书库，选中一本并填写推荐理由后交给 [onPick]。
 */
@Composable
fun BookSearchDialog(
    searcher: BookSearcher,
    onDismiss: () -> Unit,
    onPick: (Book, String) -> Unit,
) {
    val extended = NovelTheme.extended
    // Query, results, selection and reason live only as long as the dialog is composed.
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<Book>>(emptyList()) }
    var searching by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<Book?>(null) }
    var reason by remember { mutableStateOf("") }

    // Each keystroke restarts the wait, so only a pause of 300 ms sends a search.
    LaunchedEffect(query) {
        // A blank query clears the results at once, without waiting.
        if (query.isBlank()) {
            results = emptyList()
            return@LaunchedEffect
        }
        delay(300)
        searching = true
        // results is replaced whole by what the searcher returns; searching drives the small
        // spinner.
        results = searcher.search(query)
        searching = false
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("推书") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2)) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("输入书名或作者") },
                    singleLine = true,
                )
                // Once a book is picked, its title and author and the required reason field appear
                // above the results.
                val pick = selected
                if (pick != null) {
                    Text(
                        "《${pick.title}》 ${pick.author}",
                        color = extended.textHi,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    OutlinedTextField(
                        value = reason,
                        onValueChange = { reason = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("填写推荐理由（必填）") },
                        maxLines = 3,
                    )
                }
                if (searching) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                }
                LazyColumn(modifier = Modifier.heightIn(max = 260.dp)) {
                    // Rows are keyed by bookId; the selected book's row is tinted by matching its
                    // bookId.
                    items(results, key = { it.bookId }) { book ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (book.bookId == pick?.bookId) extended.bgSurface3 else Color.Transparent)
                                .clickable { selected = book }
                                .padding(horizontal = NovelSpacing.s2, vertical = NovelSpacing.s2),
                        ) {
                            Text(book.title, color = extended.textHi, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
                            Text(book.author, color = extended.textLow, maxLines = 1, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        },
        confirmButton = {
            val pick = selected
            if (pick != null) {
                // The confirm button appears only once a book is selected and stays disabled until
                // the reason has non-whitespace text. onPick receives the reason trimmed.
                TextButton(
                    onClick = { onPick(pick, reason.trim()) },
                    enabled = reason.isNotBlank(),
                ) { Text("推荐《${pick.title}》") }
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("关闭") }
        },
    )
}
