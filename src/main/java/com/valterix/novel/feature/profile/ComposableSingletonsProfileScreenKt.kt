package com.valterix.novel.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Lambdas hoisted out of the inline Composables in `ProfileScreen.kt`.

@Suppress("ObjectPropertyName", "ktlint:standard:property-naming", "UNCHECKED_CAST")
internal object ComposableSingletonsProfileScreenKt {
    // -- ProfileScreen.kt --
    internal val lambda690643338: @Composable RowScope.() -> Unit =
        composableLambdaInstance(690643338, false, @Composable fun RowScope.() {
            // This label fills a button row, so it carries a RowScope receiver.
            Text("关闭")
        }) as @Composable RowScope.() -> Unit
    /**
     * This slot takes no receiver. The underscore in the name again stands for the key's minus
     * sign.
     */
    internal val lambda_266850223: @Composable () -> Unit =
        composableLambdaInstance(-266850223, false, @Composable fun() {
            Text("个人简介")
        }) as @Composable () -> Unit

}
