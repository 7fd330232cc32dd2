/*
 * Holds the HonorBadge preview content as composable lambdas built once and kept in an object, so
 * every caller reuses the same instance. The outer lambda draws a Surface whose content is the
 * inner badge row. Object properties initialize top to bottom, so the row lambda must be declared
 * before the Surface lambda that reads it. Public getters expose both lambdas under $-escaped
 * names.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.valterix.novel.core.ui.theme.NovelSpacing

/**
 * 徽章预览样例：
 *  - [BadgeTone] 四种文字徽章，其中“书”放大到 36dp，“活”打开 [emptyVisible]
 *  - 末尾一个 [EmptyBadgeSlot] 空位
 */
object `ComposableSingletons$HonorBadgeKt` {
    /**
     * The integer key identifies this lambda's group and must differ from the other keys here.
     * Tracking is off because the body captures no values that could change.
     */
    private val lambda235908364: @Composable () -> Unit =
        composableLambdaInstance(
            /* key = */235908364, /* tracked = */false,
        ) @Composable {
            Column(
                modifier = Modifier.padding(NovelSpacing.md),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(NovelSpacing.sm),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    HonorBadge(text = "精", tone = BadgeTone.ESSENCE)
                    HonorBadge(text = "元", tone = BadgeTone.ELDER)
                    // This is the only badge that overrides size. It shows how a 36dp badge lines
                    // up against default-size neighbours under CenterVertically.
                    HonorBadge(text = "书", tone = BadgeTone.REVIEW, size = 36.dp)
                    HonorBadge(text = "活", tone = BadgeTone.ACTIVE, emptyVisible = true)
                    EmptyBadgeSlot()
                }
            }
        } as @Composable () -> Unit

    private val lambda64747783: @Composable () -> Unit =
        composableLambdaInstance(
            /* key = */64747783, /* tracked = */false,
        ) @Composable {
            Surface(content = lambda235908364)
        } as @Composable () -> Unit

    val `lambda$235908364$app`: @Composable () -> Unit
        get() = lambda235908364

    val `lambda$64747783$app`: @Composable () -> Unit
        get() = lambda64747783
}
