/*
 * Lets a header collapse and expand ahead of the list during nested scrolling by moving a shared
 * offset between -heightPx and 0.
 */
package com.valterix.novel.feature.community

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

/**
 * 向上滑动时先折叠头部（最多收起头部高度），向下滑动时先展开头部，
 * 返回头部消耗的纵向滚动量，剩余部分交给列表。
 */
internal class CollapseHeaderConnection(
    private val headerMetrics: HeaderMetrics,
    private val headerOffset: MutableFloatState,
) : NestedScrollConnection {
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        if (available.y < 0f && headerOffset.floatValue > -headerMetrics.heightPx) {
            // With heightPx 200, offset -150 and available.y -80, nextOffset clamps to -200, so
            // -50 is consumed and the list receives the remaining -30.
            val nextOffset = (headerOffset.floatValue + available.y).coerceAtLeast(-headerMetrics.heightPx)
            val consumed = nextOffset - headerOffset.floatValue
            headerOffset.floatValue = nextOffset
            return Offset(0f, consumed)
        }
        if (available.y > 0f && headerOffset.floatValue < 0f) {
            val nextOffset = (headerOffset.floatValue + available.y).coerceAtMost(0f)
            val consumed = nextOffset - headerOffset.floatValue
            headerOffset.floatValue = nextOffset
            return Offset(0f, consumed)
        }
        // Nothing is consumed when the header is already fully collapsed or expanded in the scroll
        // direction, or when available.y is 0.
        return Offset.Zero
    }
}
