/*
 * Holds the two LoginRequiredDialog button labels as lambdas created once and shared.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * LoginRequiredDialog 两个按钮的文字：OutlinedButton“先逛逛”、Button“去登录”
 */
object `ComposableSingletons$LoginRequiredDialogKt` {
    /**
     * The RowScope receiver lets this lambda fill a Material button's content slot. It is bound to
     * _ because Text uses none of its row helpers.
     */
    private val lambdaMinus1609393499: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            /* key = */-1609393499, /* tracked = */false,
        ) @Composable { _: RowScope ->
            Text("先逛逛")
        } as @Composable RowScope.() -> Unit

    private val lambda62523623: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            /* key = */62523623, /* tracked = */false,
        ) @Composable { _: RowScope ->
            Text("去登录")
        } as @Composable RowScope.() -> Unit

    val `lambda$_1609393499$app`: @Composable RowScope.() -> Unit
        get() = lambdaMinus1609393499

    val `lambda$62523623$app`: @Composable RowScope.() -> Unit
        get() = lambda62523623
}
