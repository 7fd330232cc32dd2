/*
 * Maps a list index to the key of the item at that index.
 */
package com.valterix.novel.feature.detail

internal class ItemsKeyByIndex<T>(
    val key: (T) -> Any,
    val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
