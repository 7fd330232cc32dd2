/*
 * Sets uploadFraction on the attached image identified by uri by passing a copy transform to
 * patchAttachImage.
 */
package com.valterix.novel.feature.detail

internal fun applyUploadFraction(
    uri: String,
    fraction: Float,
    images: () -> List<ReplyImage>,
    onImagesChange: (List<ReplyImage>) -> Unit,
) = patchAttachImage(
    onImagesChange = onImagesChange,
    images = images,
    uri = uri,
) { it.copy(uploadFraction = fraction) }
