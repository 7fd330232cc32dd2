package com.valterix.novel.feature.booklist

internal class ItemKeyLookup<T>(
    val key: Function1<T, Any>,
    val items: List<T>,
): Function1<Int, Any?> {
    /**
     * The index must be within the list, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
