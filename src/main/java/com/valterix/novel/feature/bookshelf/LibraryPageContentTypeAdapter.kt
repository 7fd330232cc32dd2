package com.valterix.novel.feature.bookshelf

/**
 * Index must lie within items; a null content type is allowed.
 */
private class LibraryPageContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
