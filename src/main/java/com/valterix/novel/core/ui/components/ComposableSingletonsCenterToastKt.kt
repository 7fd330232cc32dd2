/*
 * Holds preview content that shows a CenterToast with a sample message and a no-op dismiss handler
 * inside a full-size Box. lambda1620581477 draws the same content inside a Material Surface.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ComposableSingletonsCenterToastKt {
  internal val lambda1397824726: @Composable () -> Unit = @Composable {
    Box(
      modifier = Modifier.fillMaxSize(),
    ) {
      CenterToast(
        message = "验证码已发送至你的邮箱，5 分钟内有效",
        onDismiss = {},
      )
    }
  }

  internal val lambda1620581477: @Composable () -> Unit = @Composable {
    Surface { lambda1397824726() }
  }
}
