package com.valterix.novel.feature.profile

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Lambdas hoisted out of the inline Composables in `NicknameEditScreen.kt`.

@Suppress("ObjectPropertyName", "UNCHECKED_CAST")
internal object ComposableSingletonsNicknameEditScreenKt {
    // -- NicknameEditScreen.kt --
    internal val lambda_908960545: @Composable () -> Unit =
        composableLambdaInstance(-908960545, false, @Composable fun() {
            Text("本账号绑定的邮箱")
        }) as @Composable () -> Unit
    internal val lambda_568493898: @Composable () -> Unit =
        composableLambdaInstance(-568493898, false, @Composable fun() {
            // The 2–8 range exists here only as label text. Changing the allowed nickname length
            // means editing this string as well.
            Text("新昵称（2–8 字）")
        }) as @Composable () -> Unit
    internal val lambda316705248: @Composable () -> Unit =
        composableLambdaInstance(316705248, false, @Composable fun() {
            // Same sample address as on the email-change screen, with its own key.
            Text("you@example.com")
        }) as @Composable () -> Unit
    internal val lambda1321798738: @Composable () -> Unit =
        composableLambdaInstance(1321798738, false, @Composable fun() {
            Text("邮箱验证码")
        }) as @Composable () -> Unit
}
