package com.valterix.novel.feature.bookshelf

/**
 * Returns null for every item, so all items share one value.
 */
private object LibraryPageNullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
