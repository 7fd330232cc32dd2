package com.valterix.novel.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

import com.valterix.novel.core.ui.theme.NovelTheme

// Lambdas hoisted out of the inline Composables in `AchievementsScreen.kt`.

@Suppress("ObjectPropertyName", "UNCHECKED_CAST")
internal object AchievementsScreenSingletons {
    // -- AchievementsScreen.kt --
    internal val noBadgesHint: @Composable LazyGridItemScope.() -> Unit =
        composableLambdaInstance(976063589, false, @Composable fun LazyGridItemScope.() {
            // The 12.5 sp size is set inline rather than through the theme's typography. The
            // colour comes from the extended palette, so it follows NovelTheme.
            Text(
                "还没有获得任何徽章。下面这些都可以通过发帖、添加书目、积累积分等方式获得。",
                color = NovelTheme.extended.textMid,
                style = TextStyle(fontSize = 12.5.sp),
            )
        }) as @Composable LazyGridItemScope.() -> Unit
    /**
     * The key -22336785 is negative; a key only has to be distinct from the others, whatever its
     * sign.
     */
    internal val gotItLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-22336785, false, @Composable fun RowScope.() {
            Text("知道了")
        }) as @Composable RowScope.() -> Unit
}
