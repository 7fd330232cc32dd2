/*
 * Plugs the post write repository into the ImageUploader interface, so upload screens depend only
 * on that interface.
 */
package com.valterix.novel.navigation

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.PostWriteRepository
import com.valterix.novel.feature.detail.ImageUploader

/** 书评页的图片 uploader：直接转发到 [PostWriteRepository.uploadImage], 不缓存。 */
class PostWriteImageUploader(private val repository: PostWriteRepository) : ImageUploader {
    /**
     * Progress callbacks and the result pass through from the repository unchanged.
     */
    override suspend fun upload(
        bytes: ByteArray,
        fileName: String,
        onProgress: (Float) -> Unit,
    ): ApiResult<String> = repository.uploadImage(bytes, fileName, onProgress)
}
