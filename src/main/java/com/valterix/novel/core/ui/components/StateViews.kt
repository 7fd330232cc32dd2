/*
 * Shared placeholder composables for empty, error and loading states, each laid out as a
 * full-width, top-aligned, horizontally centered column padded with NovelSpacing values. EmptyView
 * switches padding, message color and hint gap on whether an icon is given. ErrorView switches
 * text style, gap and button kind on compact. LoadingView shows a sized spinner with an optional
 * message. EmptyState maps a UiIcon entry onto EmptyView's icon slot, and the previews render each
 * view inside NovelTheme.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Tag
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme

/**
 * @param message 空态主文案，调用方按场景传入。
 * @param icon 传入即切换到带图标的空态样式（更大的内边距、主文案用 textMid 色、更紧的提示间距）；
 * 不传则走无图标样式。
 * @param action 可选的行动按钮等内容，由调用方传入；本组件不绑定跳转逻辑。
 */
@Composable
fun EmptyView(
  message: String,
  modifier: Modifier = Modifier,
  hint: String? = null,
  icon: ImageVector? = null,
  action: (@Composable () -> Unit)? = null,
) {
  // Padding is s8 with an icon and lg without; the same null check on icon also picks the message
  // color and hint gap below, so all three change together.
  Column(
    modifier = modifier.fillMaxWidth().padding(if (icon != null) NovelSpacing.s8 else NovelSpacing.lg),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    if (icon != null) {
      Icon(
        imageVector = icon,
        contentDescription = null,
        // 图标高度固定为 42dp。
        modifier = Modifier.height(42.dp),
        tint = NovelTheme.extended.textDis,
      )
      // Icon-to-message gap is s3, the same value used before the action.
      Spacer(Modifier.height(NovelSpacing.s3))
    }
    // The message is rendered unconditionally; center alignment keeps wrapped lines centered under
    // the icon.
    Text(
      text = message,
      color = if (icon != null) NovelTheme.extended.textMid else MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.titleMedium,
      textAlign = TextAlign.Center,
    )
    if (hint != null) {
      // Hint gap is s1 with an icon and sm without, while the hint color stays onSurfaceVariant in
      // both styles.
      Spacer(Modifier.height(if (icon != null) NovelSpacing.s1 else NovelSpacing.sm))
      Text(
        text = hint,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
      )
    }
    // A null action adds neither the spacer nor content, so no trailing gap is left below the
    // text.
    if (action != null) {
      Spacer(Modifier.height(NovelSpacing.s3))
      action()
    }
  }
}

/**
 * @param retryText 默认「重试」，可按场景传入其他文案。
 * @param compact 紧凑样式：更小的文字、更小的间距和小按钮；默认使用整屏样式与主按钮。
 */
@Composable
fun ErrorView(
  message: String,
  onRetry: () -> Unit,
  modifier: Modifier = Modifier,
  retryText: String = "重试",
  compact: Boolean = false,
) {
  // Padding is lg in both styles; compact only changes text style, gap and button.
  Column(
    modifier = modifier.fillMaxWidth().padding(NovelSpacing.lg),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Text(
      text = message,
      color = MaterialTheme.colorScheme.error,
      // 紧凑样式用 bodySmall，整屏样式用 titleMedium。
      style = if (compact) MaterialTheme.typography.bodySmall else MaterialTheme.typography.titleMedium,
      textAlign = TextAlign.Center,
    )
    // Gap before the retry button is s3 when compact and md otherwise.
    Spacer(Modifier.height(if (compact) NovelSpacing.s3 else NovelSpacing.md))
    // 紧凑样式用小按钮，整屏样式用主按钮。
    if (compact) {
      SmallButton(retryText, onRetry)
    } else {
      PrimaryButton(retryText, onRetry)
    }
  }
}

/**
 * @param message 可选加载说明；传入即渲染在指示器下方。
 * @param indicatorSize 指示器尺寸，默认 48dp；紧凑场景可传更小的值。
 */
@Composable
fun LoadingView(
  modifier: Modifier = Modifier,
  message: String? = null,
  indicatorSize: Dp = 48.dp,
) {
  Column(
    modifier = modifier.fillMaxWidth().padding(NovelSpacing.lg),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // Size comes from indicatorSize, defaulting to 48dp.
    CircularProgressIndicator(modifier = Modifier.size(indicatorSize))
    // A null message drops both spacer and text, leaving only the indicator. The text sets no
    // textAlign, so wrapped lines start-align inside the centered text box.
    if (message != null) {
      Spacer(Modifier.height(NovelSpacing.md))
      Text(
        text = message,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
      )
    }
  }
}

/** Icons that screens name for their empty states. */
enum class UiIcon(val imageVector: ImageVector) {
  /**
   * Each entry carries the vector EmptyState hands to EmptyView.
   */
  Tag(Icons.Outlined.Tag),
}

/** Empty state with an icon: [title] as the message and [desc] as the hint. */
@Composable
fun EmptyState(
  title: String,
  desc: String,
  icon: UiIcon,
  modifier: Modifier = Modifier,
) {
  // An icon is always passed, so this always uses the icon style: s8 padding, textMid message and
  // s1 hint gap. The hint always shows because desc is non-null.
  EmptyView(message = title, modifier = modifier, hint = desc, icon = icon.imageVector)
}

@Preview(showBackground = true)
@Composable
private fun EmptyViewPreview() {
  // No icon is passed, so this previews the plain style with lg padding and an sm hint gap.
  NovelTheme { EmptyView("还没有书架记录", hint = "去阅读页写几段") }
}

@Preview(showBackground = true)
@Composable
private fun ErrorViewPreview() {
  // Uses the default retry text and non-compact layout, so the primary button is shown.
  NovelTheme { ErrorView("加载失败，请重试", onRetry = {}) }
}

@Preview(showBackground = true)
@Composable
private fun LoadingViewPreview() {
  // Shows the default 48dp indicator with the message below it.
  NovelTheme { LoadingView(message = "正在补全书籍…") }
}
