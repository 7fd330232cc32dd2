package com.valterix.novel.feature.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Lambdas hoisted out of the inline Composables in `EmailChangeScreen.kt`.

@Suppress("ObjectPropertyName", "UNCHECKED_CAST")
internal object ComposableSingletonsEmailChangeScreenKt {
    // -- EmailChangeScreen.kt --
    // Slots for the new-email fields.
    internal val lambda_16247939: @Composable () -> Unit =
        composableLambdaInstance(-16247939, false, @Composable fun() {
            // These field slots take no receiver. Only the button slot at the end declares
            // RowScope, so the two kinds are not interchangeable.
            Text("新邮箱")
        }) as @Composable () -> Unit
    /**
     * Each field group has three slots in the order label, sample address, code label. The
     * current-email group below repeats that order.
     */
    internal val lambda_1827815140: @Composable () -> Unit =
        composableLambdaInstance(-1827815140, false, @Composable fun() {
            // The example.com domain is reserved for examples, so this sample never names a real
            // mailbox.
            Text("new@example.com")
        }) as @Composable () -> Unit
    internal val lambda1945776225: @Composable () -> Unit =
        composableLambdaInstance(1945776225, false, @Composable fun() {
            Text("新邮箱验证码")
        }) as @Composable () -> Unit

    // Slots for the current-email fields.
    internal val lambda2129943389: @Composable () -> Unit =
        composableLambdaInstance(2129943389, false, @Composable fun() {
            Text("当前邮箱")
        }) as @Composable () -> Unit
    internal val lambda387719548: @Composable () -> Unit =
        composableLambdaInstance(387719548, false, @Composable fun() {
            Text("you@example.com")
        }) as @Composable () -> Unit
    internal val lambda_1039833535: @Composable () -> Unit =
        composableLambdaInstance(-1039833535, false, @Composable fun() {
            Text("当前邮箱验证码")
        }) as @Composable () -> Unit

    // The `TextButton` content slot.
    internal val lambda_534855264: @Composable RowScope.() -> Unit =
        composableLambdaInstance(-534855264, false, @Composable fun RowScope.() {
            // The ‹ is a literal character in the label, not an icon.
            Text("‹ 返回上一步")
        }) as @Composable RowScope.() -> Unit
}
