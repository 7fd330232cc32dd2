/*
 * Holds six compile-time string constants so callers share one spelling of each.
 */
package com.valterix.novel.navigation

object DetailSource {
    const val COMMUNITY = "社区"
    const val NOVEL_RANK = "小说榜"
    const val HOT_POST = "帖子热榜"
    const val USER_HISTORY = "用户主页"
    const val NOTIFICATION = "消息"
    const val LIBRARY = "书库"
}
