package com.valterix.novel.feature.profile

/**
 * Gives null for every item, whatever the item is.
 */
object AchievementGridDefaultKey2 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
