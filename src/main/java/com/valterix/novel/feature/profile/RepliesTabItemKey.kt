package com.valterix.novel.feature.profile

// Maps a list index to the key of the item at that index.
internal class RepliesTabItemKey<T>(
private val key: (item: T) -> Any,
private val items: List<T>
): Function1<Int, Any> {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
