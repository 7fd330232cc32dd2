/*
 * Maps a list index to the content type of the item at that index.
 */
package com.valterix.novel.feature.detail

internal class ItemsContentTypeByIndex<T>(
    val contentType: (T) -> Any?,
    val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
