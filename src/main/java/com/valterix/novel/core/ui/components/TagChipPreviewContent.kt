/*
 * Stores two composable lambdas once and exposes them through internal getters. chipRowContent
 * lays out four TagChip calls in a padded Row spaced by NovelSpacing.sm. chipRowOnSurfaceContent
 * hosts that Row as Surface content.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.valterix.novel.core.ui.theme.NovelSpacing

/**
 * TagChip 文件里所有 composable lambda 的单例。
 */
object TagChipPreviewContent {
    private val chipRowContent: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(all = NovelSpacing.md),
            horizontalArrangement = Arrangement.spacedBy(NovelSpacing.sm)
        ) {
            TagChip(text = "变百", selected = true)
            // This call omits selected, so it takes TagChip's default, unlike the two chips set to
            // true.
            TagChip(text = "采集")
            TagChip(text = "精华", selected = true)
            // This Row sets no width limit, so how the long label fits is left to TagChip.
            TagChip(text = "一条特别长的标签用于验证截断")
        }
    }

    private val chipRowOnSurfaceContent: @Composable () -> Unit = {
        Surface(content = chipRowContent)
    }

    /** Row 里并排的四个标签。 */
    internal val chipRow: @Composable () -> Unit
        get() = chipRowContent

    /** 根，套一层 Surface 再调 chipRow。 */
    internal val chipRowOnSurface: @Composable () -> Unit
        get() = chipRowOnSurfaceContent
}
