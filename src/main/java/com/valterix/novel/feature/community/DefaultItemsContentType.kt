package com.valterix.novel.feature.community

import com.valterix.novel.core.data.model.PostSummary

/**
 * 内容类型提供者。
 */
private class DefaultItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<PostSummary>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // index must lie within items; contentType may return null.
        return contentType(items[index])
    }
}
