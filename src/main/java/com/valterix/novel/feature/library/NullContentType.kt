package com.valterix.novel.feature.library

/**
 * Ignores its argument and returns null for every item.
 */
object NullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
