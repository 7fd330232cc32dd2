package com.valterix.novel.feature.booklist

class ContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Unlike KeyAt, may return null; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(i: Int) = contentType(items[i])
}
