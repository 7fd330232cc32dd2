/*
 * Holds preview content for FloorActionBar: a padded column with one bar in its liked state. A
 * second lambda places that same column inside a Surface, so it also draws on the theme's
 * background.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valterix.novel.core.ui.theme.NovelSpacing

object FloorActionsPreviewContent {
  internal val likedActionBar: @Composable () -> Unit = @Composable {
    Column(
      modifier = Modifier.padding(NovelSpacing.md),
      verticalArrangement = Arrangement.Top,
    ) {
      // liked = true with a nonzero count shows the liked state; the handlers are empty, so taps
      // change nothing.
      FloorActionBar(
        likeCount = 12,
        isLiked = true,
        onLikeClick = {},
        onRewardClick = {},
        onReplyClick = {},
      )
    }
  }

  /**
   * This calls likedActionBar instead of copying it, so any edit to the bar shows in both
   * previews.
   */
  internal val likedActionBarOnSurface: @Composable () -> Unit = @Composable {
    Surface { likedActionBar() }
  }
}
