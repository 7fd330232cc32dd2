/*
 * Keeps two composable lambdas as single stored instances, which internal getters return. The
 * inner lambda stacks two UserBadgeRow calls in a Column padded by NovelSpacing.md. The outer
 * lambda hosts that Column as the content of a Surface.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.valterix.novel.core.ui.theme.NovelSpacing

/**
 * UserBadges 文件里所有 composable lambda 的单例。
 */
object `ComposableSingletons$UserBadgesKt` {
    private val lambda367026259: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(all = NovelSpacing.md)
        ) {
            // The full case has three shiqi badges, a level string and two BadgeSpec medals, each
            // built from text alone.
            UserBadgeRow(
                shiqiBadges = listOf("站长", "版主", "楼主"),
                level = "Lv.7",
                medalBadges = listOf(
                    BadgeSpec("置顶"),
                    BadgeSpec("精华")
                )
            )
            // In the empty case both badge lists are empty, so only level carries data.
            UserBadgeRow(
                shiqiBadges = emptyList(),
                level = "Lv.3",
                medalBadges = emptyList()
            )
        }
    }

    private val lambda909534834: @Composable () -> Unit = {
        Surface(content = lambda367026259)
    }

    /**
     * Lambda #1：内层 `Column { 2× UserBadgeRow }`，
     * 展示「完整徽章」与「徽章为空」两种渲染。
     */
    internal val `lambda$367026259`: @Composable () -> Unit
        get() = lambda367026259

    /** Lambda #2：根，套一层 Surface 再调 lambda #1。 */
    internal val `lambda$_909534834`: @Composable () -> Unit
        get() = lambda909534834
}
