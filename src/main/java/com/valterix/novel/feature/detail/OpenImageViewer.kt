/*
 * Opens an image viewer by storing the given image list and start index in two state holders,
 * without checking the index range.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class OpenImageViewer(
    private val viewerUris: MutableState<List<String>>,
    private val viewerIndex: MutableIntState,
) : (List<String>, Int) -> Unit {
    override fun invoke(uris: List<String>, index: Int) {
        viewerUris.value = uris
        viewerIndex.intValue = index
    }
}
