/*
 * Posts the trimmed draft as a comment, or as a reply when a target comment is given, and applies
 * the result to the composer state. On success it clears the draft, images and reply target,
 * closes the composer and emoji panel, bumps the reload key and reports a message. On failure it
 * keeps the draft and shows the error. The submitting flag is cleared after either result.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BookRepository
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.submitComment(
    bookRepository: BookRepository,
    bookId: String,
    target: BookComment?,
    onMessage: (String) -> Unit,
    draft: MutableState<TextFieldValue>,
    images: MutableState<List<ReplyImage>>,
    composerError: MutableState<String?>,
    showComposer: MutableState<Boolean>,
    showEmojiPanel: MutableState<Boolean>,
    replyTarget: MutableState<BookComment?>,
    reloadKey: MutableIntState,
    submitting: MutableState<Boolean>,
) {
    val trimmed = draft.value.text.trim()
    when (
        val result = bookRepository.addComment(
            bookId = bookId,
            content = trimmed,
            images = images.value.mapNotNull { it.remoteUrl },
            parentCommentId = target?.commentId,
        )
    ) {
        is ApiResult.Success -> {
            draft.value = TextFieldValue("")
            images.value = emptyList()
            composerError.value = null
            showComposer.value = false
            showEmojiPanel.value = false
            replyTarget.value = null
            // Bumping the key triggers a reload of the comment list
            reloadKey.intValue += 1
            // Uses one message for replies and another for top-level comments.
            onMessage(if (target != null) "\u56de\u590d\u5df2\u53d1\u5e03" else "\u4e66\u8bc4\u5df2\u53d1\u5e03")
        }

        is ApiResult.Failure -> {
            composerError.value = result.error.message
        }
    }
    submitting.value = false
}
