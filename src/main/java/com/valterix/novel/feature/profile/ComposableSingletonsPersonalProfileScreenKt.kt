package com.valterix.novel.feature.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Lambdas hoisted out of the inline Composables in `PersonalProfileScreen.kt`.

@Suppress("ObjectPropertyName", "UNCHECKED_CAST")
internal object ComposableSingletonsPersonalProfileScreenKt {
    // -- PersonalProfileScreen.kt --
    internal val lambda503680545: @Composable () -> Unit =
        composableLambdaInstance(503680545, false, @Composable fun() {
            // The 100-character cap appears here only as hint text. A change to the limit needs
            // this string updated too.
            Text("介绍一下自己（最多 100 字）")
        }) as @Composable () -> Unit
}
