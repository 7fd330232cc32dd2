package com.valterix.novel.feature.detail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.valterix.novel.core.data.model.MyModeration

/** 记住详情 UI 状态，postId 变化时重新创建 */
@Composable
fun rememberPostDetailState(postId: String): PostDetailState =
    remember(postId) {
        // A new postId gets a fresh state, so old content is dropped.
        PostDetailState()
    }

/** The post detail screen's state: content and loading, floor paging, composer, sheet and moderation. */
class PostDetailState {
    var loading by mutableStateOf(false)
    var refreshHint by mutableStateOf<String?>(null)
    var header by mutableStateOf<PostDetailHeader?>(null)
    /** Set by a pull or tap refresh, so only that load reports its success. */
    var userRefresh by mutableStateOf(false)
    var loadedContent by mutableStateOf<PostDetailContent?>(null)

    var myModeration by mutableStateOf<MyModeration?>(null)
    var moveTargets by mutableStateOf<List<Pair<String, String>>>(emptyList())

    /** In window mode (a jump to a floor), the floors around the target instead of the first page. */
    var windowFloors by mutableStateOf<List<PostReplyContent>?>(null)
    var extraFloors by mutableStateOf<List<PostReplyContent>>(emptyList())
    var earlierFloors by mutableStateOf<List<PostReplyContent>>(emptyList())
    var hasMoreFloors by mutableStateOf(false)
    var newestFloorNo by mutableIntStateOf(0)
    var remainingCount by mutableIntStateOf(0)
    var loadingMoreFloors by mutableStateOf(false)
    var loadingEarlierFloors by mutableStateOf(false)
    var floorLoadError by mutableStateOf<String?>(null)
    /** Item index and offset to restore once earlier floors are laid out above. */
    var pendingPrependScroll by mutableStateOf<Pair<Int, Int>?>(null)

    var composerTarget by mutableStateOf<ReplyTarget?>(null)
    var replySubmitting by mutableStateOf(false)
    var replyError by mutableStateOf<String?>(null)
    /** A failed reply put back into the composer. */
    var restoredDraft by mutableStateOf<ReplyDraft?>(null)

    var sheetSubmitting by mutableStateOf(false)
    var sheetRefreshToken by mutableIntStateOf(0)
    var sheetReplyError by mutableStateOf<String?>(null)

    var moderationSubmitting by mutableStateOf(false)
    var moderationError by mutableStateOf<String?>(null)
    var moderationToast by mutableStateOf<String?>(null)
    var pendingFloorAction by mutableStateOf<FloorModAction?>(null)
    var manageTarget by mutableStateOf<FloorModTarget?>(null)
    var banTarget by mutableStateOf<FloorBook?>(null)
    var subReplyDeleteTarget by mutableStateOf<PostSubReplyContent?>(null)
    var subReplyDeleteSubmitting by mutableStateOf(false)
    var subReplyDeleteError by mutableStateOf<String?>(null)

    fun clearRestoredDraft() {
        restoredDraft = null
    }
}
