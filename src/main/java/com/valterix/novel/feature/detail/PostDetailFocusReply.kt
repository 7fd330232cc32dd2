/*
 * Resolves a focus request, given as a reply id, a floor number or both, to one loaded floor. It
 * tries the reply id first, then the floor number, and then, outside window mode only, fetches one
 * page starting at that floor and appends it to extraFloors. The found floor's id goes to
 * focusFloorReplyId for scrolling, and any problem goes to focusNotice.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult

internal suspend fun locateFocusedReply(
    focusReplyId: String?,
    focusFloorNo: Int?,
    windowMode: Boolean,
    uiState: PostDetailState,
    mergedReplies: List<PostReplyContent>,
    content: PostDetailContent,
    loadedFloorCount: Int,
    openSubReplySheet: (String, String?) -> Unit,
    focusHandled: MutableState<Boolean>,
    focusNotice: MutableState<String?>,
    focusFloorReplyId: MutableState<String?>,
    highlightReplyId: MutableState<String?>
) {
    // A blank reply id or a floor number of zero or less counts as not given.
    val replyId = focusReplyId?.takeIf { it.isNotBlank() }
    val floorNo = focusFloorNo?.takeIf { it > 0 }
    if (replyId == null && floorNo == null) return
    if (focusHandled.value) return
    // In window mode nothing runs until loadWindowFloors has filled windowFloors.
    if (windowMode && uiState.windowFloors == null) return

    // This is set before the suspending load below, so a cancelled or repeated call returns at the
    // check above instead of running the lookup again.
    focusHandled.value = true
    val workingSet = if (windowMode) mergedReplies else content.replies
    var targetFloor: PostReplyContent? = replyId?.let { id ->
        val floorId = locateFloorId(workingSet, id)
        workingSet.firstOrNull { it.replyId == floorId }
    }

    if (targetFloor == null && floorNo != null) {
        targetFloor = workingSet.firstOrNull { it.floorNoValue == floorNo }
    }

    if (targetFloor == null && floorNo != null && !windowMode) {
        when (
            val result = content.floorPageLoader.load(
                afterFloorNo = floorNo - 1,
                floorOffset = loadedFloorCount,
                limit = 20
            )
        ) {
            is ApiResult.Success -> {
                uiState.extraFloors = uiState.extraFloors + result.data.floors
                uiState.hasMoreFloors = result.data.hasMore
                uiState.newestFloorNo = result.data.newestFloorNo
                uiState.remainingCount = result.data.remainingCount
                targetFloor = result.data.floors
                    .firstOrNull { it.floorNoValue == floorNo }
            }
            is ApiResult.Failure -> {
                focusNotice.value = "定位失败：${result.error.message}"
            }
        }
    }

    val shownTarget = targetFloor
    if (shownTarget == null) {
        // A notice already set by a failed load is kept, and a miss with only a reply id sets no
        // notice.
        if (focusNotice.value == null && floorNo != null) {
            focusNotice.value = "未找到目标楼层，可能已被删除"
        }
        return
    }

    focusFloorReplyId.value = shownTarget.replyId
    // A reply id that differs from its floor's own id marks a nested reply, which is highlighted
    // inside the sheet opened on that floor.
    if (replyId != null && replyId != shownTarget.replyId) {
        highlightReplyId.value = replyId
        openSubReplySheet(shownTarget.replyId, replyId)
    } else {
        highlightReplyId.value = shownTarget.replyId
    }
}
