package com.valterix.novel.feature.profile

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

import com.valterix.novel.core.network.SubmissionDto

// Lambdas hoisted out of the list item slot in `MySubmissionsScreen.kt`.

@Suppress("ObjectPropertyName", "UNCHECKED_CAST")
internal object ComposableSingletonsMySubmissionsScreenKt {
    // -- MySubmissionsScreen.kt --
    internal val lambda584743340: @Composable (SubmissionDto) -> Unit =
        composableLambdaInstance(584743340, false, @Composable fun(it: SubmissionDto) {
            // The entry is passed straight to SubmissionRow. The body captures nothing, so one
            // shared instance serves every list item.
            SubmissionRow(it)
        }) as @Composable (SubmissionDto) -> Unit
}
