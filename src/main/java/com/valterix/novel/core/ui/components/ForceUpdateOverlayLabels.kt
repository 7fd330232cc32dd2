/*
 * Supplies two text labels as content lambdas with a RowScope receiver, so either can fill the
 * content slot of any composable that expects RowScope content. The first uses the bodyLarge style
 * and the second uses bodyMedium.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ForceUpdateOverlayLabels {
  internal val grantPermissionLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "去授权",
      style = MaterialTheme.typography.bodyLarge,
    )
  }

  internal val retryPromptLabel: @Composable RowScope.() -> Unit = @Composable {
    Text(
      text = "没弹出？点此重试",
      style = MaterialTheme.typography.bodyMedium,
    )
  }
}
