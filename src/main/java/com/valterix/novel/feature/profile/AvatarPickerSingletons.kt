/*
 * Holds one prebuilt composable lambda, a white Close icon, made once so `AvatarPicker.kt` can
 * pass the same instance into a slot on each recomposition.
 */
package com.valterix.novel.feature.profile

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.graphics.Color

// Lambdas hoisted out of the inline Composables in `AvatarPicker.kt`.
@Suppress("ObjectPropertyName", "UNCHECKED_CAST")
internal object AvatarPickerSingletons {
    // -- AvatarPicker.kt -- the Close icon
    internal val closeIcon: @Composable () -> Unit =
        composableLambdaInstance(-70162099, false, @Composable fun() {
            // The contentDescription gives screen readers a label; the fixed white tint overrides
            // the surrounding content color.
            Icon(Icons.Filled.Close, contentDescription = "关闭", tint = Color.White)
        }) as @Composable () -> Unit
}
