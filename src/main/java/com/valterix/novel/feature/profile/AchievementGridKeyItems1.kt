package com.valterix.novel.feature.profile

/**
 * Turns a grid index into a key by applying key to that item. The index must be within items, or
 * the list access throws.
 */
class AchievementGridKeyItems1(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
