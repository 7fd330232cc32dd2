/*
 * Loads, once and only in window mode, the floors around focusFloorNo into windowFloors. A
 * one-floor probe first learns the newest floor number, and that number then sizes and places a
 * second page. A failure in either load sets focusNotice and leaves windowFloors null.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.data.ApiResult
import kotlin.math.max

internal suspend fun loadWindowFloors(
    windowMode: Boolean,
    uiState: PostDetailState,
    focusFloorNo: Int?,
    content: PostDetailContent,
    focusNotice: MutableState<String?>
) {
    if (!windowMode || uiState.windowFloors != null) return
    val targetFloorNo = focusFloorNo?.takeIf { it > 0 } ?: return
    val loader = content.floorPageLoader

    // 先只取一楼，用来获知最新楼号
    val probe = loader.load(afterFloorNo = 1, floorOffset = 0, limit = 1)
    val newestFloorNo = when (probe) {
        is ApiResult.Success -> probe.data.newestFloorNo
        is ApiResult.Failure -> {
            focusNotice.value = "加载楼层失败：${probe.error.message}"
            return
        }
    }

    // 期望结果特殊处理：
    // 1) 总楼层数 <= 15 时全量加载；
    // 2) 否则加载目标楼层附近的 10 楼。
    val availableFloors = (newestFloorNo - 1).coerceAtLeast(0)
    val windowSize = if (availableFloors <= 15) {
        availableFloors.coerceAtLeast(1)
    } else {
        10
    }

    val uiExpectedContextCount = 10
    // safeBefore is how many floors come before the target so that the window reaches the newest
    // floor. With newest 100 and target 95 there are 6 tail floors, so safeBefore is 4 and the
    // start is 91. With target 50 the count clamps to 10, so safeBefore is 0 and the start is 50.
    val safeBefore = uiExpectedContextCount - (newestFloorNo - targetFloorNo + 1).coerceIn(
        0,
        uiExpectedContextCount
    )
    val startFloorNo = max(1, targetFloorNo - safeBefore)
    val afterFloorNo = if (availableFloors <= 15) 1 else (startFloorNo - 1).coerceAtLeast(0)
    when (
        val result = loader.load(
            afterFloorNo = afterFloorNo,
            floorOffset = 0,
            limit = windowSize
        )
    ) {
        is ApiResult.Success -> {
            // A non-null windowFloors makes later calls return at the first check.
            uiState.windowFloors = result.data.floors
            uiState.hasMoreFloors = result.data.hasMore
            uiState.newestFloorNo = result.data.newestFloorNo
            uiState.remainingCount = result.data.remainingCount
        }
        is ApiResult.Failure -> {
            focusNotice.value = "加载楼层失败：${result.error.message}"
        }
    }
}
