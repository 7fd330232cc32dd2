package com.valterix.novel.feature.notification

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme

/**
 * Fixed composable lambdas held in one object, so each is created once and reused.
 */
internal object `ComposableSingletons$NotificationScreenKt` {
    // Empty-state row shown when the selected category has no messages.
    internal var `lambda$684097748`: @Composable LazyItemScope.() -> Unit = {
            Box(
                Modifier
                    .fillMaxWidth()
                    .fillParentMaxSize()
                    .padding(NovelSpacing.s6),
                contentAlignment = Alignment.Center,
            ) {
                // fillParentMaxSize makes the box cover the list's viewport, so this text centers
                // in the visible area instead of sitting at the top.
                Text(
                    "这一类还没有消息",
                    style = MaterialTheme.typography.bodyMedium,
                    color = NovelTheme.extended.textLow,
                )
            }

    }
    /**
     * Button label content; Material3 buttons give their content slot a RowScope receiver.
     */
    internal var `lambda$1459461729`: @Composable RowScope.() -> Unit = {
            Text("知道了")
    }
    internal var `lambda$_575665570`: @Composable () -> Unit = {
        Text("举报处理结果")
    }
    internal var `lambda$618174346`: @Composable RowScope.() -> Unit = {
            Text("知道了")
    }
    internal var `lambda$744867059`: @Composable RowScope.() -> Unit = {
            Text("查看被举报内容")
    }
}
