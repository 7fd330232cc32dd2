/*
 * Turns an item-based content-type function into one that takes a list index; an out-of-range
 * index throws.
 */
package com.valterix.novel.feature.detail

private class ItemContentTypeFunction(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
