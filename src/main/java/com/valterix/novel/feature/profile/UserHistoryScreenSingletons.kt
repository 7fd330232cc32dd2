package com.valterix.novel.feature.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier

import com.valterix.novel.core.ui.theme.NovelSpacing

// Lambdas hoisted out of the `LazyItemScope` content slots in `UserHistoryScreen.kt`.

@Suppress("ObjectPropertyName", "UNCHECKED_CAST")
internal object UserHistoryScreenSingletons {
    // -- UserHistoryScreen.kt --
    internal val postsTabGap: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(-1948075664, false, @Composable fun LazyItemScope.() {
            // Both spacers are identical but separate instances with their own keys, one for each
            // of the screen's two history lists (posts, then replies).
            Spacer(Modifier.height(NovelSpacing.s5))
        }) as @Composable LazyItemScope.() -> Unit
    /**
     * Both use NovelSpacing.s5, so changing that token moves both gaps at once.
     */
    internal val repliesTabGap: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(-274841307, false, @Composable fun LazyItemScope.() {
            Spacer(Modifier.height(NovelSpacing.s5))
        }) as @Composable LazyItemScope.() -> Unit
}
