package com.valterix.novel.feature.discover

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.valterix.novel.core.ui.components.EmptyView

object `ComposableSingletons$DiscoverScreenKt` {
    /**
     * Empty-state item for a period with no ranking data; it fills the parent's width so the
     * message centres across the list.
     */
    internal val `lambda$678033581`: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillParentMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            EmptyView(
                "本周期暂无榜单数据",
                subtitle = "换个周期或类型看看",
            )
        }
    }
}
