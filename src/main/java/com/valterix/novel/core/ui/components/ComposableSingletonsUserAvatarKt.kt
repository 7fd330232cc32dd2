/*
 * Stores two composable lambdas once, in private values, so their getters hand back the same
 * instances. The inner lambda places three UserAvatar calls in a padded Row spaced by
 * NovelSpacing.sm. The outer lambda passes that Row lambda to a Surface as its content.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.valterix.novel.core.ui.theme.NovelSpacing

/**
 * UserAvatar 文件里所有 composable lambda 的单例。
 */
object `ComposableSingletons$UserAvatarKt` {
    private val lambda435509100: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(all = NovelSpacing.md),
            horizontalArrangement = Arrangement.spacedBy(NovelSpacing.sm)
        ) {
            UserAvatar(displayName = "月下客")
            UserAvatar(displayName = "山间来客", size = 32.dp)
            // The empty displayName tests how UserAvatar handles a blank name. The first call
            // omits size, so it uses UserAvatar's default.
            UserAvatar(displayName = "", size = 48.dp)
        }
    }

    private val lambda264348519: @Composable () -> Unit = {
        Surface(content = lambda435509100)
    }

    /**
     * Lambda #1：Row 里并排的三个头像（其中一个名字为空串）。
     */
    internal val `lambda$435509100`: @Composable () -> Unit
        get() = lambda435509100

    /** Lambda #2：根，套一层 Surface 再调 lambda #1。 */
    internal val `lambda$264348519`: @Composable () -> Unit
        get() = lambda264348519
}
