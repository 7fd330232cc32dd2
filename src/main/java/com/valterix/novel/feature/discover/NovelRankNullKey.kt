package com.valterix.novel.feature.discover

/** `items()` 的默认 contentType：任意元素都返回 `null`。 */
object NovelRankNullKey : (Any?) -> Nothing? {
    /**
     * Every element maps to null, so all items share one content type.
     */
    override fun invoke(value: Any?): Nothing? = null
}
