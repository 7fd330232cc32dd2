package com.valterix.novel.feature.detail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos

internal suspend fun applyPendingPrependScroll(
    uiState: PostDetailState,
    floorListState: LazyListState,
) {
    val pending = uiState.pendingPrependScroll ?: return
    // Wait one frame so the prepended items are laid out before restoring the position.
    withFrameNanos { }
    floorListState.scrollToItem(pending.first, pending.second)
    // Cleared only after scrolling, so a cancelled frame wait keeps the request for a later call.
    uiState.pendingPrependScroll = null
}
