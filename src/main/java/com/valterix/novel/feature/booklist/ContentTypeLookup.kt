package com.valterix.novel.feature.booklist

internal class ContentTypeLookup<T>(
    val contentType: Function1<T, Any?>,
    val items: List<T>,
): Function1<Int, Any?> {
    /**
     * This maps a list position to its item's type. The index must be within the list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
