package com.valterix.novel.feature.booklist

/**
 * Gives null for every item, whatever is passed.
 */
private object BooklistListNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
