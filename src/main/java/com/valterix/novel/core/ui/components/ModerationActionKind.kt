/*
 * Pairs each moderation action with its display label and the reasons that may be picked for it.
 * Every reason list ends with OTHER, and a reason such as ILLEGAL or QUALITY can appear under
 * several actions. batchLabel derives the bulk-mode label from each kind.
 */
package com.valterix.novel.core.ui.components

/** 版主操作类型及其可选的操作理由。 */
enum class ModerationActionKind(val actionLabel: String, val reasons: List<ModerationReason>) {
    /**
     * List order is the order reasons are returned in, and each list's final entry is OTHER.
     */
    POST_DELETE("删除", listOf(ModerationReason.AD, ModerationReason.RULES, ModerationReason.ILLEGAL, ModerationReason.DUPLICATE, ModerationReason.OTHER)),
    REPLY_DELETE("删除楼层", listOf(ModerationReason.AD, ModerationReason.RULES, ModerationReason.ILLEGAL, ModerationReason.ATTACK, ModerationReason.OTHER)),
    ESSENCE("加精", listOf(ModerationReason.QUALITY, ModerationReason.INFORMATIVE, ModerationReason.DRAFTING, ModerationReason.OTHER)),
    UNESSENCE("取消加精", listOf(ModerationReason.REVOKE_ESSENCE, ModerationReason.ILLEGAL, ModerationReason.OTHER)),
    PIN("置顶", listOf(ModerationReason.ANNOUNCEMENT, ModerationReason.ACTIVITY, ModerationReason.QUALITY, ModerationReason.OTHER)),
    UNPIN("取消置顶", listOf(ModerationReason.REVOKE_PIN, ModerationReason.OTHER)),
    MOVE("移帖", listOf(ModerationReason.WRONG_BOARD, ModerationReason.OFF_TOPIC, ModerationReason.OTHER)),
    BOOK_BAN("屏蔽书籍", listOf(ModerationReason.COPYRIGHT, ModerationReason.ILLEGAL, ModerationReason.OFF_TOPIC, ModerationReason.OTHER)),
    ;

    /** 批量操作时使用的「批量XX」标签。 */
    fun batchLabel(): String = when (this) {
        // Each explicit branch produces the same text as the fallback, "批量" plus actionLabel; for
        // example REPLY_DELETE falls through to "批量删除楼层". Changing actionLabel for these six kinds
        // would not change their batch labels.
        POST_DELETE -> "批量删除"
        ESSENCE -> "批量加精"
        UNESSENCE -> "批量取消加精"
        PIN -> "批量置顶"
        UNPIN -> "批量取消置顶"
        MOVE -> "批量移帖"
        else -> "批量$actionLabel"
    }
}

/** A moderation reason; OTHER takes free text instead of [label]. */
enum class ModerationReason(val label: String) {
    /**
     * The label is the text shown for a reason; the same constant is shared by every action that
     * lists it.
     */
    AD("广告引流"),
    RULES("违反版规"),
    ILLEGAL("违法违规"),
    DUPLICATE("重复发布"),
    ATTACK("人身攻击"),
    QUALITY("内容优质"),
    INFORMATIVE("信息详实"),
    DRAFTING("用心创作"),
    REVOKE_ESSENCE("不再符合精华标准"),
    ANNOUNCEMENT("站务公告"),
    ACTIVITY("活动推广"),
    REVOKE_PIN("置顶结束"),
    WRONG_BOARD("发错版块"),
    OFF_TOPIC("与版块主题无关"),
    COPYRIGHT("侵犯版权"),
    OTHER("其他"),
}
