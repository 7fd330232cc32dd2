package com.valterix.novel.feature.discover

/** 同 [NovelRankItemsKey]：把 `itemsIndexed()` 的 (下标, 元素) key 转成按下标取的 key。 */
class NovelRankIndexedKey<T, R>(
    private val key: (Int, T) -> R,
    private val items: List<T>,
) : (Int) -> R {
    /**
     * The index goes in with the element, so keys may depend on position.
     */
    override fun invoke(index: Int): R = key(index, items[index])
}
