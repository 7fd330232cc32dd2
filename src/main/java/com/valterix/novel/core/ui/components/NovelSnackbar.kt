package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.ui.theme.NovelRadius
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme

/*
 * [INPUT]: 依赖 Material3 Snackbar 与品牌色。
 * [OUTPUT]: 对外提供 NovelSnackbarHost 与 NovelSnackbar，输出统一视觉的全局提示条。
 * [POS]: 通知层组件。
 */

@Composable
fun NovelSnackbarHost(
    hostState: SnackbarHostState,
    modifier: Modifier = Modifier,
) {
    // Every snackbar this host shows is drawn by NovelSnackbar, so screens using it share one look
    // without styling each message.
    SnackbarHost(
        hostState = hostState,
        modifier = modifier,
        snackbar = { data -> NovelSnackbar(data = data) },
    )
}

@Composable
fun NovelSnackbar(
    data: SnackbarData,
) {
    // Inverse colors keep the bar readable over the page. The padding keeps it off the screen
    // edges and away from other bars.
    Snackbar(
        snackbarData = data,
        modifier = Modifier.padding(horizontal = NovelSpacing.md, vertical = NovelSpacing.xs),
        containerColor = MaterialTheme.colorScheme.inverseSurface,
        contentColor = MaterialTheme.colorScheme.inverseOnSurface,
        shape = RoundedCornerShape(NovelRadius.md),
    )
}

/**
 * There is no SnackbarData instance here, so the preview imitates the bar with fixed colors and
 * sizes. These don't follow theme changes.
 */
@Preview(showBackground = true)
@Composable
private fun NovelSnackbarPreview() {
    NovelTheme {
        Surface {
            Surface(
                modifier = Modifier.padding(14.dp),
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFF23282F),
            ) {
                Text(
                    text = "已切换到变百社区",
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                    color = Color(0xFFF3F5F7),
                    style = TextStyle(fontSize = 13.sp),
                )
            }
        }
    }
}
