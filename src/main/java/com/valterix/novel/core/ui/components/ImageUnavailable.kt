/*
 * Draws a static placeholder for an image that could not be loaded: a box filled with the theme's
 * surface color, with a small error icon above a one-line label at its center, both tinted with
 * the theme's low-emphasis text color.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme

/**
 * 「图失效」占位：拿不到图时显示图标 + 文字。
 *
 * 设计口径：
 *  - **跟随主题**：颜色从 [NovelTheme.extended] 取，切换主题时占位随之变色。
 *  - **动效克制**：本占位**不做动画**（仅静态图标 + 文字）。
 *  - **父容器裁角**：占位**不在内部加 clip 形状**，圆角由调用方容器负责。
 */
@Composable
fun ImageUnavailablePlaceholder(
    modifier: Modifier = Modifier,
) {
    // Colors are read during composition, so a theme switch recomposes the placeholder with the
    // new surface and text colors.
    val colors = NovelTheme.extended

    // The caller's modifier decides size and any corner clipping, and the background fills
    // whatever bounds it gives.
    Box(
        modifier = modifier.background(color = colors.bgSurface2),
        contentAlignment = Alignment.Center,
    ) {
        // The same s1 value both pads the column and separates the icon from the label.
        Column(
            modifier = Modifier
                .padding(NovelSpacing.s1),
            verticalArrangement = Arrangement.spacedBy(NovelSpacing.s1),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                imageVector = Icons.Outlined.ErrorOutline,
                contentDescription = "图片失效",
                tint = colors.textLow,
                modifier = Modifier.size(20.dp),
            )
            // One line with ellipsis keeps the label from wrapping or overflowing when the box is
            // narrow.
            Text(
                text = "图片失效",
                color = colors.textLow,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
