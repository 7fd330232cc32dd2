package com.valterix.novel.core.data.model

/** One page of a ranking, frozen under [snapshotId] so later pages rank the same data. */
data class RankingSnapshot(
    val snapshotId: String?,
    val items: List<RankItem>,
    val nextCursor: String?,
)

/** One ranked entry; [refId] is the book or post it ranks. */
data class RankItem(
    val refId: String,
    val rank: Int,
    val score: Double,
    /** The ranked book's or post's title, as the ranking gave it. */
    val title: String? = null,
    /** The community of a ranked post. */
    val communityId: String? = null,
)

/** The period a book ranking covers; sent by name. */
enum class RankingPeriod {
    WEEK,
    MONTH,
    TOTAL,
}
