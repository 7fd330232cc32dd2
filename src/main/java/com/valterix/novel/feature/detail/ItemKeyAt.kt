package com.valterix.novel.feature.detail

import kotlin.jvm.functions.b

class ItemKeyAt(
    private val key: b<Any?, Any>,
    private val items: List<Any?>,
) : b<Int, Any> {
    /**
     * Looks up the item by index, so p2 outside items throws; key must not return null.
     */
    override fun invoke(p1: Int): Any {
        return key.invoke(items[p1])
    }
}
