package com.valterix.novel.feature.library

/**
 * Looks up the content type by position; an out-of-range index throws.
 */
class ItemContentTypeAtIndex(private val contentType: ((Any?) -> Any?), private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
