/*
 * Fallback implementations of the sub-reply, report and floor-page interfaces that load nothing or
 * fail, plus two mappings from FloorModAction to a label and a ModerationActionKind. Both mappings
 * are exhaustive when expressions, so a new FloorModAction entry must be handled in each.
 */
package com.valterix.novel.feature.detail

import com.valterix.novel.core.data.ApiError
import com.valterix.novel.core.data.ApiErrorCode
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.ui.components.ModerationActionKind

/**
 * Every call yields an empty page and a null cursor, whatever parentReplyId or cursor is passed.
 */
internal val EmptySubReplyLoader: SubReplyLoader = object : SubReplyLoader {
    override suspend fun load(parentReplyId: String, cursor: String?): SubReplyPage =
        SubReplyPage(emptyList(), null)
}

/**
 * Every submit returns false without side effects, so passing it to submitFloorActionReport always
 * leaves the reported flag false.
 */
internal val noOpReportSubmitter: ReportSubmitter = object : ReportSubmitter {
    override suspend fun submit(targetType: String, targetId: String, reason: ReportReason, detail: String?): Boolean = false
}

/**
 * There is no else branch, so the compiler rejects this when any action lacks a label.
 */
internal fun FloorModAction.label(): String =
    when (this) {
        FloorModAction.DELETE -> "删除"
        FloorModAction.PIN -> "置顶"
        FloorModAction.UNPIN -> "取消置顶"
        FloorModAction.PIN_GLOBAL -> "全站置顶"
        FloorModAction.UNPIN_GLOBAL -> "取消全站置顶"
        FloorModAction.ESSENCE -> "加精"
        FloorModAction.UNESSENCE -> "取消加精"
        FloorModAction.MOVE -> "移帖"
    }

internal val FloorModAction.reasonKind: ModerationActionKind
    get() = when (this) {
        FloorModAction.DELETE -> ModerationActionKind.POST_DELETE
        FloorModAction.PIN -> ModerationActionKind.PIN
        FloorModAction.UNPIN -> ModerationActionKind.UNPIN
        FloorModAction.PIN_GLOBAL -> ModerationActionKind.PIN      // 全站置顶复用 PIN
        // The global unpin likewise shares the UNPIN kind, so the reason kind alone cannot tell
        // site-wide pin changes from ordinary ones.
        FloorModAction.UNPIN_GLOBAL -> ModerationActionKind.UNPIN
        FloorModAction.ESSENCE -> ModerationActionKind.ESSENCE
        FloorModAction.UNESSENCE -> ModerationActionKind.UNESSENCE
        FloorModAction.MOVE -> ModerationActionKind.MOVE
    }

/**
 * Every load fails with TARGET_UNAVAILABLE; afterFloorNo, floorOffset and limit are ignored.
 */
internal val EmptyFloorPageLoader: FloorPageLoader = object : FloorPageLoader {
    // Returns a Failure rather than an empty page, so callers take their error path instead of
    // treating the floor list as complete.
    override suspend fun load(afterFloorNo: Int, floorOffset: Int, limit: Int): ApiResult<FloorLoadMorePage> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持加载更多楼层"))
}
