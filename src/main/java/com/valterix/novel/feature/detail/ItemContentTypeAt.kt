package com.valterix.novel.feature.detail

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Looks up the item by index, so index outside items throws; unlike ItemKeyAt, the result may be
     * null.
     */
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
