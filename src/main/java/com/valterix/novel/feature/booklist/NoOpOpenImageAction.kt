/*
 * Image-open handler that ignores the URL list and index it receives.
 */
package com.valterix.novel.feature.booklist

internal object NoOpOpenImageAction : (List<String>, Int) -> Unit {
    override fun invoke(imageUrls: List<String>, index: Int) {}
}
