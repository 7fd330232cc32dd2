/*
 * Draws a screen's top bar as a column: a row of optional back button, optional leading content,
 * title and optional actions, then a 1dp divider below it. Colors come from NovelTheme.community
 * and NovelTheme.extended. Each optional part appears only when its parameter is non-null, so
 * callers shape the bar by which lambdas they pass. A preview renders one bare bar and one with a
 * back button.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelExtendedColors
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.CommunityColors

/**
 * 顶栏：Community `ScreenBar`（家族白底 `soft` + 底部发丝线）。
 * - 左：返回按钮 26dp（8dp 圆角，背景 `main` 14%）、图标 16dp
 * - 标题前：可选 [titleLeading]
 * - 标题：15sp，`maxLines=1` + `TextOverflow.Ellipsis`
 * - 右：可选 [actions]
 */
@Composable
fun ScreenBar(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    actions: (@Composable () -> Unit)? = null,
    titleLeading: (@Composable () -> Unit)? = null,
) {
    val community = NovelTheme.community
    val ext = NovelTheme.extended

    // Color.Unspecified gives the Surface no fill of its own, so the row background and the
    // divider supply the visible colors.
    Surface(color = Color.Unspecified) {
        Column(modifier.fillMaxWidth()) {
            // The background is set before statusBarsPadding, so the soft color also fills the
            // area under the status bar. heightIn comes after the inset padding, so the 44dp
            // minimum applies only to the content area. For example, a 24dp inset gives a bar at
            // least 68dp tall in total.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(community.soft)
                    .statusBarsPadding()
                    .heightIn(min = 44.dp)
                    .padding(horizontal = NovelDimens.gutter, vertical = 6.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The back box and its 8dp gap are emitted only when onBack is given. Without them
                // the title starts at the gutter.
                if (onBack != null) {
                    Box(
                        modifier = Modifier
                            .size(26.dp)
                            .background(
                                color = community.main.copy(alpha = 0.14f),
                                shape = RoundedCornerShape(8.dp),
                            )
                            .clickable(onClick = onBack),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                            contentDescription = "返回",
                            modifier = Modifier.size(16.dp),
                            tint = community.ink,
                        )
                    }
                    Spacer(Modifier.size(8.dp))
                }

                if (titleLeading != null) {
                    titleLeading()
                    Spacer(Modifier.width(8.dp))
                }

                // weight(1f) gives the title all width left after the other children. This pins
                // the actions to the right edge and makes a long title end in an ellipsis instead
                // of pushing the actions out of view.
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    color = community.ink,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.75.sp),
                )

                // Whatever actions emits is laid out in the row after the title. With null nothing
                // is added, and the title reaches the end padding.
                actions?.invoke()
            }
            // The divider sits in the column, not the row, so it spans the full width and ignores
            // the row's horizontal gutter.
            HorizontalDivider(thickness = 1.dp, color = ext.divider)
        }
    }
}

@Preview
@Composable
private fun ScreenBarPreview() {
    NovelTheme {
        Column {
            ScreenBar(title = "首页")
            // Passing an empty onBack is enough to show the back box. The long title shows the
            // ellipsis.
            ScreenBar(
                title = "标题很长需要省略号-四段式",
                onBack = {},
                actions = {},
            )
        }
    }
}
