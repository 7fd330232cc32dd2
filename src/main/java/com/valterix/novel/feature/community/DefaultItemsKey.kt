package com.valterix.novel.feature.community

import com.valterix.novel.core.data.model.PostSummary

/**
 * 列表 key 提供者。
 */
private class DefaultItemsKey(
    private val key: (Any) -> Any,
    private val items: List<PostSummary>,
) : (Int) -> Any {
    /**
     * index must lie within items, otherwise items[index] throws.
     */
    override fun invoke(index: Int) = key(items[index])
}
