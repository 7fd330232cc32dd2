package com.valterix.novel.feature.profile

/**
 * Maps a list index to the content type of the item at that index.
 */
internal class PostsTabItemContentType<T>(
private val contentType: (item: T) -> Any?,
private val items: List<T>
): Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
