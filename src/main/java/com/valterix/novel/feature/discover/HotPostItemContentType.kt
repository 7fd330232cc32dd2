package com.valterix.novel.feature.discover

private class HotPostItemContentType(
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * Every item shares one null content type; items[index] still bounds-checks.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
