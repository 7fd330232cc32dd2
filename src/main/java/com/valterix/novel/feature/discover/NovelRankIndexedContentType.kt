package com.valterix.novel.feature.discover

/** `itemsIndexed()` 的默认 contentType：按下标取出元素后恒返回 `null`。 */
class NovelRankIndexedContentType<T>(
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Read for its bounds check only: an out-of-range index still throws.
        items[index]
        return null
    }
}
