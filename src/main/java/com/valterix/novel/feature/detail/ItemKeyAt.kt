package com.valterix.novel.feature.detail

class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Looks up the item by index, so index outside items throws; key must not return null.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
