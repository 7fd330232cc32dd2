/*
 * Keeps four prebuilt composable lambdas for `PublicProfileScreen.kt`: two title slots with no
 * receiver and two `RowScope` button labels. Each is built once under its own fixed key and passed
 * as-is, so the screen reuses the same instance across recompositions.
 */
package com.valterix.novel.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Lambdas hoisted out of the inline Composables in `PublicProfileScreen.kt`.

@Suppress("ObjectPropertyName", "ktlint:standard:property-naming", "UNCHECKED_CAST")
internal object PublicProfileScreenSingletons {
    // -- PublicProfileScreen.kt --
    internal val bioTitle: @Composable () -> Unit =
        composableLambdaInstance(1066578045, false, @Composable fun() {
            Text("个人简介")
        }) as @Composable () -> Unit
    /**
     * Same text as the `AchievementsScreenSingletons` label, but it is a separate instance, so it
     * carries a different key.
     */
    internal val gotItLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-2075085544, false, @Composable fun RowScope.() {
            Text("知道了")
        }) as @Composable RowScope.() -> Unit
    internal val formerNamesTitle: @Composable () -> Unit =
        composableLambdaInstance(688408945, false, @Composable fun() {
            Text("曾用名")
        }) as @Composable () -> Unit
    internal val closeLabel: @Composable RowScope.() -> Unit =
        composableLambdaInstance(1353780022, false, @Composable fun RowScope.() {
            Text("关闭")
        }) as @Composable RowScope.() -> Unit
}
