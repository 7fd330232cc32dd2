/*
 * Holds preview content that stacks one of each button style in a padded column, plus a disabled
 * and a loading PrimaryButton, with every click handler a no-op. buttonVariantsOnSurface draws the
 * same column inside a Material Surface.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valterix.novel.core.ui.theme.NovelSpacing

object ButtonsPreviewContent {
  /**
   * Items sit NovelSpacing.sm apart inside NovelSpacing.md padding, and all but SmallButton fill
   * the available width.
   */
  internal val buttonVariants: @Composable () -> Unit = @Composable {
    Column(
      modifier = Modifier.padding(NovelSpacing.md),
      verticalArrangement = Arrangement.spacedBy(NovelSpacing.sm),
    ) {
      PrimaryButton(
        text = "发布帖子",
        onClick = {},
        modifier = Modifier.fillMaxWidth(),
      )
      CommunityButton(
        text = "社区色按钮",
        onClick = {},
        modifier = Modifier.fillMaxWidth(),
      )
      SecondaryButton(
        text = "取消",
        onClick = {},
        modifier = Modifier.fillMaxWidth(),
      )
      SmallButton(
        text = "行内小按钮",
        onClick = {},
      )
      // enabled = false shows how PrimaryButton looks when it cannot be pressed.
      PrimaryButton(
        text = "禁用状态",
        onClick = {},
        modifier = Modifier.fillMaxWidth(),
        enabled = false,
      )
      // loading = true shows the loading state; what PrimaryButton does with its text and clicks
      // then is decided inside PrimaryButton.
      PrimaryButton(
        text = "正在登录…",
        onClick = {},
        modifier = Modifier.fillMaxWidth(),
        loading = true,
      )
    }
  }

  /**
   * Surface gives the column a themed background and content colour, which the bare column does
   * not set.
   */
  internal val buttonVariantsOnSurface: @Composable () -> Unit = @Composable {
    Surface { buttonVariants() }
  }
}
