package com.valterix.novel.feature.detail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

internal suspend fun scrollToFocusedFloor(
    shownReplies: List<PostReplyContent>,
    focusFloorReplyId: MutableState<String?>,
    floorListState: LazyListState,
    firstFloorItemIndex: Int
) {
    val targetId = focusFloorReplyId.value ?: return
    val targetIndex = shownReplies.indexOfFirst { it.replyId == targetId }
    if (targetIndex < 0) return
    // A failed scroll is ignored, and the target is cleared either way, so it is never retried.
    runCatching {
        floorListState.animateScrollToItem(targetIndex + firstFloorItemIndex)
    }
    focusFloorReplyId.value = null
}
