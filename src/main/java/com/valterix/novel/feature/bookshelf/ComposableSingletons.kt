package com.valterix.novel.feature.bookshelf

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valterix.novel.core.ui.theme.NovelSpacing

/** BookshelfScreen 复用的固定 Composable lambda：按钮文字、对话框标题与列表项。 */
internal object ComposableSingletons {
    /**
     * Each lambda is held once on this object, so every use gets the same instance.
     */
    val reconsiderButtonLambda: @Composable (RowScope.() -> Unit) = { Text("再想想") }
    val removeFromShelfLambda: @Composable () -> Unit = { Text("移出书架") }
    val knownButtonLambda: @Composable (RowScope.() -> Unit) = { Text("知道了") }
    val operationFailedLambda: @Composable () -> Unit = { Text("操作未成功") }
    /**
     * Shown as a loading row rather than an error.
     */
    val loadingItemLambda: @Composable LazyItemScope.() -> Unit = {
        LibraryMessage("正在加载书目…", error = false)
    }
    /**
     * Fixed gap at the end of the list.
     */
    val spacerItemLambda: @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.height(NovelSpacing.s4)) }
}
