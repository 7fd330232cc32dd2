/*
 * Flips booklist visibility, with an optional moderation note, and folds the result into shared
 * Compose state. Both outcomes clear the busy flag and close the dialog. Success also clears the
 * note and bumps reload. Failure keeps the note and puts the message in notice.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BooklistRepository

/**
 * 切换可见性（当前隐藏则改为公开，否则隐藏），附带可选的审核备注。
 */
suspend fun setBooklistVisibility(
    repository: BooklistRepository,
    booklistId: String,
    hidden: Boolean,
    moderateReason: MutableState<String>,
    moderateBusy: MutableState<Boolean>,
    moderateOpen: MutableState<Boolean>,
    reload: MutableState<Int>,
    notice: MutableState<String?>,
) {
    // The value sent is the opposite of the current state: hidden=true sends "PUBLIC" and
    // hidden=false sends "HIDDEN".
    val visibility = if (hidden) "PUBLIC" else "HIDDEN"
    // A blank note becomes null.
    val reason = moderateReason.value.trim().ifEmpty { null }
    val result = repository.setVisibility(booklistId, visibility, reason)
    moderateBusy.value = false
    when (result) {
        is ApiResult.Success -> { moderateOpen.value = false; moderateReason.value = ""; reload.value++ }
        is ApiResult.Failure -> {
            notice.value = result.error.message
            moderateOpen.value = false
        }
    }
}
