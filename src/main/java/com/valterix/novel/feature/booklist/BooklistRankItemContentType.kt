package com.valterix.novel.feature.booklist

class BooklistRankItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    // Items share no content type; the item is only looked up.
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws before null is returned.
        items[index]
        return null
    }
}
