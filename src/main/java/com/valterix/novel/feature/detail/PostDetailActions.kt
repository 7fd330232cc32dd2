/*
 * These functions run paging and reply submission for a post's detail screen, and all of them
 * write their results into a shared PostDetailState. Each loader checks and sets its own busy flag
 * before it launches a coroutine on the given scope, so a call made while one is in flight returns
 * at once. The flag is cleared on both success and failure. Forward paging appends to extraFloors,
 * while backward paging prepends to earlierFloors and leaves a scroll target for the list to
 * apply. Replies are checked against the state, built into a draft and handed to the publish
 * queue.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.lazy.LazyListState
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.PostWriteRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.max

/** 加载下一页楼层并追加到 extraFloors。 */
internal fun detailLoadMoreFloors(
    uiState: PostDetailState,
    scope: CoroutineScope,
    pageLoader: FloorPageLoader,
    afterFloorNo: Int,
    startIndex: Int,
    pageSize: Int,
) {
    if (uiState.loadingMoreFloors) return
    // The old error is cleared before the request starts, so a retry hides the previous message
    // until the new result arrives.
    uiState.floorLoadError = null
    uiState.loadingMoreFloors = true
    scope.launch {
        when (val result = pageLoader.load(afterFloorNo, startIndex, pageSize)) {
            is ApiResult.Success -> {
                val page = result.data
                // The new page goes after the floors already loaded, and the paging fields below
                // are replaced with this page's values rather than added up.
                uiState.extraFloors = uiState.extraFloors + page.floors
                uiState.hasMoreFloors = page.hasMore
                uiState.newestFloorNo = page.newestFloorNo
                uiState.remainingCount = page.remainingCount
                uiState.loadingMoreFloors = false
            }
            is ApiResult.Failure -> {
                uiState.loadingMoreFloors = false
                uiState.floorLoadError = result.error.message
            }
        }
    }
}

/**
 * 向上加载更早楼层，插入到 earlierFloors 头部，并记下 [PostDetailState.pendingPrependScroll]，
 * 供列表补偿滚动位置。
 */
internal fun detailLoadEarlierFloors(
    uiState: PostDetailState,
    scope: CoroutineScope,
    pageLoader: FloorPageLoader,
    listState: LazyListState,
    earliestLoadedFloorNo: Int?,
    firstFloorItemIndex: Int,
    pageSize: Int,
) {
    if (uiState.loadingEarlierFloors) return
    uiState.floorLoadError = null
    uiState.loadingEarlierFloors = true
    scope.launch {
        // With no known earliest floor, 2 is assumed, which gives a before of 1 and a request
        // count of 0.
        val earliest = earliestLoadedFloorNo ?: 2
        // 记住第一个可见 item 的位置和偏移，插入后据增量补偿滚动
        val anchorIndex = listState.firstVisibleItemIndex
        val anchorOffset = listState.firstVisibleItemScrollOffset
        val earlierBefore = uiState.earlierFloors.size
        // 从 earliest - pageSize - 1 起取至 earliest 之前，最小为 1
        val before = max(1, earliest - pageSize - 1)
        when (val result = pageLoader.load(before, 0, earliest - before - 1)) {
            is ApiResult.Success -> {
                uiState.earlierFloors = result.data.floors + uiState.earlierFloors
                uiState.loadingEarlierFloors = false
                // Growth is measured against the size captured before the request and clamped so
                // it is never negative.
                val prepended = (uiState.earlierFloors.size - earlierBefore).coerceAtLeast(0)
                // 锚点在 earlier 区（原 index ≥ firstFloorItemIndex-1）则整体后移 prepended
                val adjustedIndex = if (anchorIndex >= firstFloorItemIndex - 1) {
                    anchorIndex + prepended
                } else {
                    anchorIndex
                }
                uiState.pendingPrependScroll = adjustedIndex to anchorOffset
            }
            is ApiResult.Failure -> {
                uiState.loadingEarlierFloors = false
                uiState.floorLoadError = "加载更早楼层失败：" + result.error.message
            }
        }
    }
}

/**
 * 发起一次回复：校验状态后生成草稿并提交到发布队列，提交后立即返回。
 */
internal fun detailSubmitReply(
    uiState: PostDetailState,
    queue: ReplyPublishQueue,
    repo: PostWriteRepository?,
    postId: String,
    text: String,
    images: List<ReplyImage>,
    books: List<DraftBookCard>,
    replyToReplyId: String?,
    booklists: List<String> = emptyList(),
) {
    // Without a composer target there is nothing to reply to, so the function returns without
    // setting any error.
    val target = uiState.composerTarget ?: return
    val writeRepository = repo ?: run {
        uiState.replyError = "当前数据源不支持回复"
        return
    }
    // The repository check runs before the busy check, so a missing repository reports an error
    // even while a submission is pending.
    if (uiState.replySubmitting) return

    // The flag is set before the draft is built, so further calls return early until something
    // else resets it.
    uiState.replySubmitting = true
    uiState.replyError = null

    // Only replyToReplyId is overridden on the composer's target, and a null argument clears it.
    val payload = target.copy(replyToReplyId = replyToReplyId)

    val draft = queue.draftFor(
        postId = postId,
        channel = ReplyChannel.COMPOSER,
        target = payload,
        text = text,
        images = images,
        books = books,
        booklists = booklists,
    )

    queue.submit(draft, writeRepository)
}
