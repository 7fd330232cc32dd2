package com.valterix.novel.feature.library

/**
 * Looks up the key by position; an index outside items throws.
 */
class ItemKeyAtIndex(private val key: ((Any?) -> Any), private val items: List<Any?>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
