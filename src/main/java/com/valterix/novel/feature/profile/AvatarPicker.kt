/*
 * Runs the avatar replacement flow in Compose: a system photo picker, then a crop dialog, then an
 * upload through AccountRepository with live progress, plus a fullscreen viewer that shows the
 * outcome. rememberAvatarUploader keeps one AvatarUploadState in a MutableState and hands that
 * same holder out through AvatarUploaderHandle, so the viewer reads exactly what the upload
 * coroutine writes. The order is fixed: launching the picker and choosing an image sets a pending
 * URI, which composes the crop dialog. Confirming the crop starts the upload, whose result or
 * error replaces the state, and dismissing the crop resets it to idle.
 */
package com.valterix.novel.feature.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.ui.components.PrimaryButton
import com.valterix.novel.core.ui.components.SecondaryButton
import com.valterix.novel.core.ui.components.UserAvatar
import com.valterix.novel.core.ui.theme.NovelSpacing
import kotlinx.coroutines.launch

/**
 * Avatar upload helper. Two pieces:
 *
 * 1. [rememberAvatarUploader] — keeps the photo-picker / cropper / upload state
 *    machine in one place. Returns an [AvatarUploaderHandle] with the upload
 *    state and the picker launcher. Call the launcher from a tap handler; the
 *    cropper opens automatically when a photo is chosen.
 *
 * 2. [AvatarViewerDialog] — a fullscreen overlay that displays the large avatar,
 *    shows the active progress bar while the upload runs, and offers a "修改
 *    头像" CTA that calls `onRequestChange`.
 */

@Composable
fun rememberAvatarUploader(
    repository: AccountRepository?,
    onUploaded: suspend (avatarUrl: String) -> String?,
): AvatarUploaderHandle {
    // Scope tied to this composition; upload and progress coroutines launched in it are cancelled
    // when the caller leaves the composition.
    val scope = rememberCoroutineScope()
    // The holder itself is remembered and later returned, so caller and uploader share one state
    // object; `state` below is only a read/write delegate onto it.
    val stateHolder = remember { mutableStateOf(AvatarUploadState()) }
    var state by stateHolder
    // Non-null only between picking an image and confirming or dismissing the crop; its presence
    // alone decides whether the crop dialog is composed.
    var pendingSourceUri by remember { mutableStateOf<String?>(null) }

    // A null uri means the picker was closed without a choice; state is then left untouched, so an
    // earlier error stays visible.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri: Uri? ->
        if (uri != null) {
            pendingSourceUri = uri.toString()
            // Building a fresh state rather than copying clears any earlier error or progress.
            state = AvatarUploadState(cropping = true)
        }
    }

    // Both callbacks clear the pending URI first, so the dialog disappears on the next
    // recomposition whichever way it ends.
    pendingSourceUri?.let { sourceUri ->
        AvatarCropDialog(
            sourceUri = sourceUri,
            onDismiss = {
                pendingSourceUri = null
                state = AvatarUploadState()
            },
            onConfirm = { bytes, mimeType ->
                pendingSourceUri = null
                if (repository == null) {
                    // Without a repository the flow stops here with this message, and the cropped
                    // bytes are dropped.
                    state = AvatarUploadState(error = "当前数据源不支持上传头像")
                    return@AvatarCropDialog
                }
                state = AvatarUploadState(uploading = true, progress = 0f)
                scope.launch {
                    // Each progress report is posted back through scope.launch instead of written
                    // directly, and it copies the current state so only progress changes; the
                    // final success or failure assignment then replaces the whole state.
                    when (val upload = repository.uploadAvatar(bytes, mimeType) { progress ->
                        scope.launch { state = state.copy(progress = progress) }
                    }) {
                        is ApiResult.Success -> {
                            // A non-null result from onUploaded is shown as an error message.
                            val uploadError = onUploaded(upload.data)
                            // Example: onUploaded returning null resets to the idle default, while
                            // returning "保存失败" yields uploading = false, progress = 0f, error =
                            // "保存失败".
                            state = if (uploadError == null) AvatarUploadState()
                            else AvatarUploadState(error = uploadError)
                        }
                        is ApiResult.Failure -> state = AvatarUploadState(error = upload.error.message)
                    }
                }
            },
        )
    }

    // A new handle is built on every recomposition, but its state is always the same remembered
    // holder, and the launcher always asks for images only.
    return AvatarUploaderHandle(
        state = stateHolder,
        launchPicker = {
            picker.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
            )
        },
    )
}

/** Fullscreen viewer: large avatar + Replace CTA + progress while uploading. */
@Composable
fun AvatarViewerDialog(
    avatarUrl: String?,
    nickname: String,
    state: AvatarUploadState,
    onRequestChange: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Turning off the platform default width and system-window fitting lets the overlay cover the
    // whole screen, including behind the system bars.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.92f)),
        ) {
            // Close stays enabled during an upload, unlike the buttons below; the upload runs in
            // the uploader's scope, not in this dialog.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(NovelSpacing.s4),
            ) {
                Icon(Icons.Filled.Close, contentDescription = null, tint = Color.White)
            }
            Column(
                modifier = Modifier.fillMaxSize().padding(horizontal = NovelSpacing.s6),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // While uploading, the progress ring replaces the avatar in the same slot.
                if (state.uploading) {
                    AvatarUploadingIndicator(progress = state.progress)
                } else {
                    UserAvatar(
                        name = nickname,
                        size = 240.dp,
                        avatarUrl = avatarUrl,
                    )
                }
                Spacer(Modifier.height(NovelSpacing.s4))
                Text(
                    text = nickname,
                    style = MaterialTheme.typography.titleMedium,
                    color = Color.White,
                )
                Spacer(Modifier.height(NovelSpacing.s2))
                Text(
                    "支持 PNG / JPG / WebP，单张不超过 5 MB",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.White.copy(alpha = 0.6f),
                )
                // An error is shown only until the state is replaced, since a new pick, a new
                // upload or a success each build a state without one.
                state.error?.let { msg ->
                    Spacer(Modifier.height(NovelSpacing.s3))
                    Text(
                        text = msg,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                Spacer(Modifier.height(NovelSpacing.s6))
                // Both buttons are disabled while uploading, so a second pick or a dismissal
                // through them cannot happen mid-upload.
                PrimaryButton(
                    text = "修改头像",
                    onClick = onRequestChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.uploading,
                )
                Spacer(Modifier.height(NovelSpacing.s3))
                SecondaryButton(
                    text = "取消",
                    onClick = onDismiss,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.uploading,
                )
            }
        }
    }
}

/**
 * Determinate ring plus a percentage label, both driven by the same progress value, read as a
 * fraction of 1.
 */
@Composable
private fun AvatarUploadingIndicator(progress: Float) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(
            progress = { progress },
            modifier = Modifier.size(160.dp),
            color = Color.White,
            strokeWidth = 6.dp,
        )
        Spacer(Modifier.height(NovelSpacing.s3))
        // toInt truncates toward zero, so 0.999f shows 99% and only 1f shows 100%.
        Text(
            text = "上传中 ${(progress * 100).toInt()}%",
            style = MaterialTheme.typography.titleMedium,
            color = Color.White,
        )
    }
}

/** Where the avatar flow stands: choosing the crop, sending the file (with its share sent), or failed. */
data class AvatarUploadState(
    val cropping: Boolean = false,
    val uploading: Boolean = false,
    val progress: Float = 0f,
    val error: String? = null,
)

/** What [rememberAvatarUploader] hands back: the live state and the photo picker's launcher. */
class AvatarUploaderHandle(
    val state: MutableState<AvatarUploadState>,
    val launchPicker: () -> Unit,
) {
    /**
     * Just invokes launchPicker, so calling either one opens the same image picker.
     */
    fun pick() = launchPicker()
}
