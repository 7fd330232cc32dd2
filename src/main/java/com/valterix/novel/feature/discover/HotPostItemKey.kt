package com.valterix.novel.feature.discover

private class HotPostItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    /**
     * Index must be within items; key sees both index and item.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
