package com.valterix.novel.feature.bookshelf

/**
 * Index must lie within items, and key must return non-null.
 */
private class LibraryPageKeyAdapter(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
