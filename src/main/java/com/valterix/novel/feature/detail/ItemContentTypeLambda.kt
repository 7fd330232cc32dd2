package com.valterix.novel.feature.detail

private class ItemContentTypeLambda(
    private val items: List<PostReplyContent>,
) : (Int) -> Any? {
    // 不区分内容类型
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here before null is returned.
        items[index]
        return null
    }
}
