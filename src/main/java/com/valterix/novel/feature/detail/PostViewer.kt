package com.valterix.novel.feature.detail

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * There is no text beside this icon, so the icon carries its own description for accessibility.
 */
@Composable private fun viewerCloseLabel() = Icon(Icons.Filled.Close, contentDescription = "关闭", tint = Color.White)

/**
 * The 0.7 alpha makes the spinner fainter than the solid white close icon and text.
 */
@Composable private fun viewerIndicatorLine() = CircularProgressIndicator(
    modifier = Modifier.size(28.dp),
    color = Color.White.copy(alpha = 0.7f),
    strokeWidth = 2.dp,
)
@Composable private fun imageExpiredLabel() = Text("图片已失效", color = Color.White, style = MaterialTheme.typography.bodyLarge)
