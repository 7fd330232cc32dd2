package com.valterix.novel.feature.community

/**
 * 内容类型为空的 lambda。
 */
private object DefaultItemsNullKey : (Any) -> Nothing? {
    /**
     * Ignores the item and returns null for every item.
     */
    override fun invoke(item: Any) = null
}
