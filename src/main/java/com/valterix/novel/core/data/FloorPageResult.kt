package com.valterix.novel.core.data

import com.valterix.novel.core.network.ReplyViewDto

/** Floors after a given floor number, and what remains after them. */
data class FloorPageResult(
    val floors: List<ReplyViewDto>,
    val hasMore: Boolean,
    val newestFloorNo: Int,
    val remainingCount: Int,
)
