package com.valterix.novel.feature.detail

private class ItemKeyLambda(
    private val key: (Int, PostReplyContent) -> Any,
    private val items: List<PostReplyContent>,
) : (Int) -> Any {
    /**
     * The index must be inside items; key gets both index and reply.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
