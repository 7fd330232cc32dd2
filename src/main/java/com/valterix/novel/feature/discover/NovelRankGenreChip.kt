package com.valterix.novel.feature.discover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.valterix.novel.DiscoverySession
import com.valterix.novel.core.ui.components.BookGenre
import com.valterix.novel.core.ui.components.SelectChip

/** 题材选择项：按下标渲染一个题材 Chip，点击切换该题材。 */
class NovelRankGenreChip(
    private val items: List<BookGenre>,
    private val genreFilter: Set<BookGenre>?,
    private val session: DiscoverySession,
    private val onGenreToggle: (BookGenre) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val genre = items[index]
        // A null genreFilter leaves every chip unselected. The click lambda is remembered per
        // callback and genre, so recomposition reuses it until either changes.
        SelectChip(
            text = genre.label,
            selected = genreFilter != null && genre in genreFilter,
            onClick = remember(onGenreToggle, genre) { { onGenreToggle(genre) } },
            selectedEnabled = session.genreEditable,
        )
    }
}
