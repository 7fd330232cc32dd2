/*
 * Draws a slim update prompt at the top of the screen from two inputs: the update-check state and
 * the install progress state. Nothing is drawn unless an update is Available and its banner is
 * visible. Otherwise each InstallState is mapped to a title, a subtitle and an optional action,
 * then laid out as an icon, two single-line texts, the action button and, when allowed, a close
 * button. The banner keeps no state of its own; every change to state or installState recomposes
 * it with new text, and all effects go through the passed-in callbacks.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.update.InstallState
import com.valterix.novel.core.update.UpdateManifest
import com.valterix.novel.core.update.UpdateUiState

/**
 * 顶部细条样式的更新提示条：
 *   - 默认不打扰：右侧一个不显眼的 [X] 关闭
 *   - 强制更新：没有关闭按钮，整条纯提示
 *   - 下载、校验过程中：仍然可见，不显示关闭按钮
 */
@Composable
fun UpdateBanner(
    state: UpdateUiState,
    installState: InstallState,
    onDownload: (UpdateManifest) -> Unit,
    onCancelDownload: () -> Unit,
    onOpenInstallPermission: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Any state other than Available, or Available with bannerVisible false, returns before
    // layout, so even the bottom divider is not drawn.
    if (state !is UpdateUiState.Available || !state.bannerVisible) return
    val manifest = state.manifest
    val community = NovelTheme.community
    val extended = NovelTheme.extended

    val isDownloading = installState is InstallState.Downloading
    val isVerifying = installState is InstallState.Verifying
    // For example, forced = false with installState = Failed gives true, while forced = false
    // during Downloading gives false.
    val canDismiss = !state.forced && !isDownloading && !isVerifying

    // These four are declared without values and assigned in every branch below; because the when
    // has no else, it must cover every InstallState case for them to count as definitely assigned.
    val title: String
    val subtitle: String
    val actionLabel: String?
    val onAction: (() -> Unit)?
    when (installState) {
        InstallState.Idle -> {
            // Forced and optional updates start the same download with the same manifest; only the
            // wording differs.
            if (state.forced) {
                title = "当前版本已停止支持"
                subtitle = "请更新后继续使用"
                actionLabel = "更新"
                onAction = { onDownload(manifest) }
            } else {
                title = "发现新版本 ${manifest.versionName}"
                // When changelogLines is empty, a generic prompt is shown instead of a blank
                // subtitle.
                subtitle = manifest.changelogLines.firstOrNull() ?: "点此更新到最新版本"
                actionLabel = "更新"
                onAction = { onDownload(manifest) }
            }
        }
        is InstallState.Downloading -> {
            // A percentage is shown only when totalBytes is positive; with an unknown or zero
            // size, only the plain "downloading" text appears.
            title = if (installState.totalBytes > 0) "正在下载 ${installState.percent}%" else "正在下载…"
            subtitle = "下载完成后会调起系统安装"
            actionLabel = "取消"
            onAction = onCancelDownload
        }
        // A null label and action here mean the button block below is skipped, so no action is
        // offered during verification.
        InstallState.Verifying -> {
            title = "正在校验安装包…"
            subtitle = "马上就好"
            actionLabel = null
            onAction = null
        }
        InstallState.NeedsPermission -> {
            title = "需要允许安装应用"
            subtitle = "一次性设置，之后不再询问"
            actionLabel = "去授权"
            onAction = onOpenInstallPermission
        }
        // As with Verifying, no action is offered; the user only needs to confirm the system
        // install dialog.
        InstallState.Launched -> {
            title = "请在系统弹窗中确认安装"
            subtitle = "安装完成后 App 会自动重启"
            actionLabel = null
            onAction = null
        }
        is InstallState.Failed -> {
            title = "更新失败"
            subtitle = installState.message
            actionLabel = "重试"
            // Retry reuses onDownload with the same manifest, so it restarts the whole download
            // path.
            onAction = { onDownload(manifest) }
        }
    }

    // The background is applied before the status-bar inset padding, so the soft color fills the
    // area behind the status bar while the content sits below it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(community.soft)
            .windowInsetsPadding(WindowInsets.statusBars),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, end = 4.dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = Icons.Outlined.SystemUpdate,
                contentDescription = null,
                tint = community.main,
                modifier = Modifier.size(20.dp),
            )
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1f) gives the texts whatever width the icon and buttons leave, and long
            // titles or changelog lines are cut with an ellipsis after one line.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium),
                    color = community.ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = extended.textMid,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Both values are checked so that each is smart-cast to non-null; in every branch
            // above they are set or cleared together.
            if (actionLabel != null && onAction != null) {
                TextButton(onClick = onAction) {
                    Text(
                        text = actionLabel,
                        style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Medium),
                        color = community.main,
                    )
                }
            }
            // The close button is only a dismissal; it calls onDismiss and does not cancel any
            // download.
            if (canDismiss) {
                IconButton(onClick = onDismiss, modifier = Modifier.size(32.dp)) {
                    Icon(
                        imageVector = Icons.Outlined.Close,
                        contentDescription = "关闭更新提示",
                        modifier = Modifier.size(18.dp),
                        tint = extended.textLow,
                    )
                }
            }
        }
        // 底部分割线。
        HorizontalDivider(thickness = 1.dp, color = extended.divider)
    }
}
