package com.valterix.novel.feature.profile

/**
 * Applies contentType to the item at the index, so the index must be within items.
 */
class AchievementGridContentTypeItems1(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
