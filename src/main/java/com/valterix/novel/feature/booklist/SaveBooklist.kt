/*
 * Reads the two text fields, sends them trimmed to the repository, and reports back only through
 * the passed state holders and callback. busy is cleared here but never set, and error is written
 * only on failure.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.network.BooklistSummaryDto

/** 保存书单：新建走 [BooklistRepository.create]，编辑走 [BooklistRepository.update]；成功后调用 onSaved，失败时写入错误信息。 */
internal suspend fun saveBooklist(
    existing: BooklistSummaryDto?,
    repository: BooklistRepository,
    onSaved: () -> Unit,
    title: MutableState<TextFieldValue>,
    description: MutableState<TextFieldValue>,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    val result =
        if (existing == null) {
            // A description that is blank after trimming is sent as null, while the title is sent
            // trimmed even if empty.
            repository.create(title.value.text.trim(), description.value.text.trim().ifBlank { null })
        } else {
            repository.update(existing.booklistId, title.value.text.trim(), description.value.text.trim().ifBlank { null })
        }
    // Cleared before branching, so both success and failure end the busy state.
    busy.value = false
    when (result) {
        is ApiResult.Success -> onSaved()
        is ApiResult.Failure -> error.value = result.error.message
    }
}
