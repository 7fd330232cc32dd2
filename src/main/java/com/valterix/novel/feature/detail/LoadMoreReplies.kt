/*
 * Passes all arguments unchanged and in the same order to loadMore; LoadMoreCollector launches it
 * when the index nears the end of the list.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState

internal suspend fun loadMoreReplies(
    endReached: Boolean,
    loading: MutableState<Boolean>,
    cursor: MutableState<String>,
    loadError: MutableState<String>,
    loader: SubReplyLoader,
    floor: PostReplyContent,
    pages: MutableState<List<List<PostSubReplyContent>>>,
) {
    loadMore(endReached, loading, cursor, loadError, loader, floor, pages)
}
