package com.valterix.novel.feature.discover

/** 把 `items()` 按元素取的 key 转成按下标取的 key。 */
class NovelRankItemsKey<T, R>(
    private val key: (T) -> R,
    private val items: List<T>,
) : (Int) -> R {
    /**
     * An index outside items throws, so item count must equal items.size.
     */
    override fun invoke(index: Int): R = key(items[index])
}
