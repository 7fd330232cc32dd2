package com.valterix.novel.feature.detail

class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Looks up the item by index, so p2 outside items throws; key must not return null.
     */
    override fun invoke(p1: Int): Any {
        return key.invoke(items[p1])
    }
}
