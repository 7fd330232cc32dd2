package com.valterix.novel.feature.discover

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.valterix.novel.DiscoverySession
import com.valterix.novel.core.data.model.Book
import com.valterix.novel.core.data.model.RankItem
import com.valterix.novel.core.ui.theme.NovelTheme

/** 排行榜列表项：一行书目信息，下方加分隔线。 */
class NovelRankIndexedRow(
    private val items: List<RankItem>,
    private val session: DiscoverySession,
    private val onOpenBook: (RankItem) -> Unit,
    private val booksById: State<Map<String, Book>>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Reading booksById.value here makes this row recompose when the map changes; a refId with
        // no entry passes null.
        val info = rankRowInfo(item, booksById.value[item.refId])
        // The score is truncated toward zero, so 12.9 shows as 12. The open lambda is remembered
        // per callback and item.
        RankBookRow(
            rank = item.rank,
            title = info.title,
            coverUrl = info.coverUrl,
            author = info.author,
            genre = info.genre,
            wordCount = info.wordCount,
            wordCountSource = info.wordCountSource,
            platform = info.platform,
            status = info.summary,
            metric = item.score.toInt().toString(),
            metricUnit = periodMetricUnit(session.period),
            onOpen = remember(onOpenBook, item) { { onOpenBook(item) } },
        )
        HorizontalDivider(color = NovelTheme.extended.divider)
    }
}
