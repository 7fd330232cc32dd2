/*
 * Adapts PostWriteRepository to ImageUploader by passing bytes, file name and progress callback to
 * uploadImage and returning its result unchanged.
 */
package com.valterix.novel.feature.detail

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.PostWriteRepository

internal class RepositoryImageUploader(
    private val repo: PostWriteRepository,
) : ImageUploader {
    override suspend fun upload(
        bytes: ByteArray,
        fileName: String,
        onProgress: (Float) -> Unit,
    ): ApiResult<String> = repo.uploadImage(bytes, fileName, onProgress)
}
