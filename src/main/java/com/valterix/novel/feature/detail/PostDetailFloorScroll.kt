package com.valterix.novel.feature.detail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

internal suspend fun scrollToFocusedFloor(
    shownReplies: List<PostReplyContent>,
    focusFloorReplyId: MutableState<String?>,
    floorListState: LazyListState,
    firstFloorItemIndex: Int
) {
    val targetId = focusFloorReplyId.value ?: return
    val targetIndex = shownReplies.indexOfFirst { it.replyId == targetId }
    if (targetIndex < 0) return
    // A failed scroll is ignored and its target cleared, so it is never retried. A cancelled one
    // (its effect restarted) keeps the target for the effect that runs next.
    runCatching {
        floorListState.animateScrollToItem(targetIndex + firstFloorItemIndex)
    }
    currentCoroutineContext().ensureActive()
    focusFloorReplyId.value = null
}
