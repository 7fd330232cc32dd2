/*
 * Replaces the look of Material3 snackbars while keeping SnackbarHostState for queueing and
 * timing. NovelSnackbarHost passes each shown SnackbarData to NovelSnackbar. NovelSnackbar draws
 * the message and, when visuals carry an action label, a tappable label that calls performAction.
 * A small preview-only SnackbarData lets the preview render both forms without a host state.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarVisuals
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.ui.theme.NovelDimens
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
    // The host decides which message is current and for how long. This lambda only draws the data
    // it is given.
    SnackbarHost(
        hostState = hostState,
        modifier = modifier,
        snackbar = { data -> NovelSnackbar(data = data) },
    )
}

@Composable
fun NovelSnackbar(data: SnackbarData) {
    // The surface colour and the text colours below are fixed values, not theme colours, so the
    // bar looks the same in every theme.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = NovelDimens.gutter),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFF23282F),
        shadowElevation = 6.dp,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The message takes all the width left over after the action. The line height is 13 ×
            // 1.45 = 18.85 sp.
            Text(
                text = data.visuals.message,
                modifier = Modifier.weight(1f),
                style =
                TextStyle(
                    fontSize = 13.sp,
                    lineHeight = (13 * 1.45).sp,
                ),
                color = Color(0xFFF3F5F7),
            )
            // With no action label, only the message is drawn. withDismissAction is not read here,
            // so no close control appears.
            val label = data.visuals.actionLabel
            if (label != null) {
                // Tapping the label calls performAction on the data, which lets the host report
                // that the action was taken.
                Text(
                    text = label,
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .clickable { data.performAction() },
                    style =
                    TextStyle(
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                    ),
                    color = Color(0xFF9DC3EF),
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun NovelSnackbarPreview() {
    NovelTheme {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            NovelSnackbar(
                SampleSnackbarData(message = "已加入书架", showAction = false),
            )
            NovelSnackbar(
                SampleSnackbarData(message = "已加入书架", showAction = true),
            )
        }
    }
}

/**
 * Test data for the preview only. showAction decides whether actionLabel is set, and duration and
 * dismiss flags are fixed.
 */
private class SampleSnackbarData(
    val message: String,
    showAction: Boolean,
) : SnackbarData {
    override val visuals: SnackbarVisuals =
        object : SnackbarVisuals {
            override val message: String = this@SampleSnackbarData.message
            // showAction picks whether the preview draws the action label.
            override val actionLabel: String? = if (showAction) "撤销" else null
            override val duration = SnackbarDuration.Short
            override val withDismissAction: Boolean = false
        }

    /**
     * Both are empty because no host is waiting on this data in the preview.
     */
    override fun dismiss() {}
    override fun performAction() {}
}
