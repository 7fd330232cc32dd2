package com.valterix.novel.feature.discover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import com.valterix.novel.core.data.model.RankItem

private class HotPostItemContent(
    private val items: List<RankItem>,
    private val onOpenPost: (String) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Rank is one-based: index 0 shows rank 1, index 9 shows 10.
        HotPostRow(
            rank = index + 1,
            item = items[index],
            onOpenPost = onOpenPost
        )
    }
}
