package com.valterix.novel.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Lambdas hoisted out of the button content slots in `AboutScreen.kt`.

@Suppress("ObjectPropertyName", "UNCHECKED_CAST")
internal object AboutScreenSingletons {
    // -- AboutScreen.kt --
    internal val grantPermissionLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(584512317, false, @Composable fun RowScope.() {
            Text("去授权")
        }) as @Composable RowScope.() -> Unit
    /**
     * The key argument is this slot's own fixed number. Keep each key distinct when adding a
     * slot. The false argument leaves the instance untracked, which fits
     * because the body captures nothing.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(1592796845, false, @Composable fun RowScope.() {
            // Only this label sets an explicit bodyLarge style. The other labels here take
            // whatever text style the surrounding button supplies.
            Text("取消", style = MaterialTheme.typography.bodyLarge)
        }) as @Composable RowScope.() -> Unit
    internal val reinstallLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(1942186558, false, @Composable fun RowScope.() {
            Text("重新安装")
        }) as @Composable RowScope.() -> Unit
    internal val retryLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(1303739969, false, @Composable fun RowScope.() {
            Text("重试")
        }) as @Composable RowScope.() -> Unit
}
