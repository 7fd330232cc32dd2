/*
 * Passes its arguments in order to refresh; unlike loadMoreReplies, it takes no endReached flag
 * but does take the like-override map.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState

private suspend fun refreshReplies(
    loading: MutableState<Boolean>,
    loadError: MutableState<String>,
    loader: SubReplyLoader,
    floor: PostReplyContent,
    pages: MutableState<List<List<PostSubReplyContent>>>,
    cursor: MutableState<String>,
    likeOverrides: MutableState<Map<String, Pair<Int, Boolean>>>,
) {
    refresh(loading, loadError, loader, floor, pages, cursor, likeOverrides)
}
