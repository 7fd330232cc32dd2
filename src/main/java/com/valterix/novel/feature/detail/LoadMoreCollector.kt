/*
 * Watches emitted item indices and starts loading the next page of sub-replies once the index
 * comes near the end of the list.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

internal class LoadMoreCollector(
    private val endReached: Boolean,
    private val allItems: List<PostSubReplyContent>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val cursor: MutableState<String>,
    private val loadError: MutableState<String>,
    private val loader: SubReplyLoader,
    private val floor: PostReplyContent,
    private val pages: MutableState<List<List<PostSubReplyContent>>>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Does nothing once the end was reached or while a load is running; endReached is fixed
        // when this collector is built.
        if (endReached || loading.value) return
        val total = allItems.size
        // Fires for the last three items: with 20 items, indices 17 and up start a load, and an
        // empty list never does.
        if (total > 0 && value >= total - 3) {
            // The load runs in scope, so emit returns without waiting for it.
            scope.launch { loadMoreReplies(endReached, loading, cursor, loadError, loader, floor, pages) }
        }
    }
}
