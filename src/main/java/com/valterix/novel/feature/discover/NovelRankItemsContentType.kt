package com.valterix.novel.feature.discover

/** 同 [NovelRankItemsKey]，把 `items()` 的 `contentType` 也转成按下标取值。 */
class NovelRankItemsContentType<T, U>(
    private val contentType: (T) -> U?,
    private val items: List<T>,
) : (Int) -> U? {
    /**
     * A null from contentType is passed through as the item's type.
     */
    override fun invoke(index: Int): U? = contentType(items[index])
}
