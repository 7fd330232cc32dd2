package com.valterix.novel.feature.booklist

/**
 * Returns null for every input, including non-null items.
 */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?) = null
}
