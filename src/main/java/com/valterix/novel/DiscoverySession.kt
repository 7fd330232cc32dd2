package com.valterix.novel

import com.valterix.novel.core.data.model.RankingPeriod
import com.valterix.novel.core.ui.components.BookGenre

/** The period a book ranking covers; the discover tab and the ranking repository share it. */
typealias RankPeriod = RankingPeriod

/** The discover tab's pages, in pager order: 小说榜, 帖子热榜, 书单榜. */
enum class DiscoveryPage {
    NOVEL_RANK,
    HOT_POST,
    BOOKLIST_RANK,
}

/**
 * What the discover tab shows, kept in [AppViewModel] so it outlives the tab's screen. An empty
 * [genres] set means all genres. The refresh tokens grow by one on each refresh request.
 */
data class DiscoverySession(
    val page: DiscoveryPage = DiscoveryPage.NOVEL_RANK,
    val period: RankPeriod = RankPeriod.WEEK,
    val genres: Set<BookGenre> = emptySet(),
    val pinned: Boolean = false,
    val boardRefreshToken: Int = 0,
    val timelineRefreshToken: Int = 0,
) {
    /** A pinned board keeps its genre filter. */
    val genreEditable: Boolean
        get() = !pinned
}
