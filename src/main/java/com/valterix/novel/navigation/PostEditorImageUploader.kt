/*
 * Adapts the post-write repository to the editor's ImageUploader by forwarding each upload.
 */
package com.valterix.novel.navigation

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.PostWriteRepository
import com.valterix.novel.feature.detail.ImageUploader

/** PostWriteRepository.uploadImage 的适配器，实现编辑页的 ImageUploader。 */
internal class PostEditorImageUploader(
    private val repository: PostWriteRepository,
) : ImageUploader {
    /**
     * Arguments and the progress callback pass straight through, and the repository's result is
     * returned as is.
     */
    override suspend fun upload(
        bytes: ByteArray,
        fileName: String,
        onProgress: (Float) -> Unit,
    ): ApiResult<String> = repository.uploadImage(bytes, fileName, onProgress)
}
