/*
 * Tracks cursor-based paging as observable Compose state. start resets, begin claims the next
 * cursor, and success or failure then settles that load. retry clears a failure, and cancel drops
 * the loading flag. Each change replaces the whole immutable State, so readers always see a
 * consistent snapshot.
 */
package com.valterix.novel.feature.bookshelf

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.valterix.novel.core.data.model.Page

/** 游标分页状态机：按 keyOf 去重追加每页结果，并跟踪加载 / 失败状态。 */
internal class Pager<T>(private val keyOf: (T) -> String) {

    data class State<T>(
        val items: List<T> = emptyList(),
        val nextCursor: String? = null,
        val loading: Boolean = false,
        val failed: Boolean = false,
    ) {
        /** 没有下一页游标、且既不在加载也未失败时即为到底。 */
        val reachedEnd: Boolean get() = nextCursor == null && !loading && !failed
    }

    var state by mutableStateOf(State<T>())
        private set

    /** 清空列表，从给定游标重新开始。 */
    fun start(nextCursor: String?) {
        state = State(nextCursor = nextCursor)
    }

    /** 返回应加载的游标并标记加载中；正在加载、已失败或已到底时返回 null。 */
    fun begin(): String? {
        val current = state
        val cursor = current.nextCursor
        // Returning null here blocks overlapping loads, and keeps blocking after a failure until
        // retry clears it.
        if (current.loading || current.failed || cursor == null) return null
        state = current.copy(loading = true)
        return cursor
    }

    fun success(page: Page<T>) {
        // 已有条目的键不再重复追加。
        val seen = state.items.mapTo(mutableSetOf(), keyOf)
        // seen.add returns false for keys already present, so duplicates inside the new page are
        // dropped too. With existing [a] and page [a, b, b], only b is added.
        val added = page.items.filter { seen.add(keyOf(it)) }
        state = state.copy(
            items = state.items + added,
            nextCursor = page.nextCursor,
            loading = false,
            failed = false,
        )
    }

    fun failure() {
        state = state.copy(loading = false, failed = true)
    }

    fun retry() {
        state = state.copy(failed = false)
    }

    /** 撤掉进行中的加载标记。 */
    fun cancel() {
        if (state.loading) state = state.copy(loading = false)
    }
}
