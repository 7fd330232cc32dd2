/*
 * Renders an about page that shows the installed version, lets the user start an update check and
 * drives an in-app download-and-install flow, all from state the caller passes in. AboutScreen
 * reads an UpdateUiState to label the latest version and to decide whether an update card appears.
 * It passes an InstallState to InstallAction, which maps each install step to one button or
 * progress view. The screen holds no update logic of its own: every user action leaves through a
 * callback parameter, and the caller must feed the resulting states back in. Local state covers
 * only the invite text, which an optional suspend loader may replace, and the app icon, which is
 * rasterised once.
 */
package com.valterix.novel.feature.profile

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Toast

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.update.InstallState
import com.valterix.novel.core.update.UpdateManifest
import com.valterix.novel.core.update.UpdateUiState

/** 默认内测群文案；[AboutScreen] 的 loadInviteText 返回非空时覆盖。 */
private const val DEFAULT_INVITE_TEXT = "变身文库内测交流群：123456789"

/**
 * 关于 + 手动检查更新 + 在线安装。
 *
 * 在线安装通过 [updateState]/[installState] 驱动。
 */
@Composable
fun AboutScreen(
    updateState: UpdateUiState,
    installState: InstallState,
    currentVersionLabel: String,
    onBack: () -> Unit,
    onCheckUpdate: () -> Unit,
    onDownload: (UpdateManifest) -> Unit,
    onCancelDownload: () -> Unit,
    onOpenInstallPermission: () -> Unit,
    loadInviteText: suspend () -> String? = { null },
    modifier: Modifier = Modifier,
) {
    val extended = NovelTheme.extended
    val clipboardManager = LocalClipboardManager.current
    // 内测群文案可由 loadInviteText 覆盖；返回 null 时保留默认值。
    var inviteText by remember { mutableStateOf(DEFAULT_INVITE_TEXT) }
    // Runs once when the screen enters composition. A non-null result replaces the default, and
    // because inviteText is state, both the shown chip text and the copied value follow it.
    LaunchedEffect(Unit) { loadInviteText()?.let { inviteText = it } }
    val community = NovelTheme.community
    val context = LocalContext.current
    // remember has no keys, so the launcher icon is rasterised only once while the screen stays
    // composed. Drawing at 144 px and showing at 72 dp keeps it sharp up to a density of 2, since
    // 72 × 2 = 144. Any exception from the package manager or from drawing is caught by
    // runCatching and yields null, which hides the Image below.
    val appIcon = remember {
        runCatching {
            val drawable = context.packageManager.getApplicationIcon(context.packageName)
            val bitmap = Bitmap.createBitmap(144, 144, Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, 144, 144)
            drawable.draw(Canvas(bitmap))
            bitmap.asImageBitmap()
        }.getOrNull()
    }
    // Checking is compared with is, while UpToDate and Idle are compared with == further down, so
    // those two are matched as single values.
    val checking = updateState is UpdateUiState.Checking
    val available = updateState as? UpdateUiState.Available
    // Only Downloading and Verifying count as busy. NeedsPermission, Launched and Failed leave the
    // check button enabled.
    val installing = installState is InstallState.Downloading ||
        installState is InstallState.Verifying
    // Combines both flows, so a new check cannot be started while a download or verification is
    // running, and a download cannot start while a check runs.
    val installBusy = checking || installing
    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = extended.bgApp,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            ScreenBar(title = "关于", onBack = onBack)
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = NovelDimens.gutter),
            ) {
                Spacer(Modifier.height(NovelSpacing.s6))
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    appIcon?.let {
                        Image(bitmap = it, contentDescription = null, modifier = Modifier.size(72.dp))
                    }
                    Spacer(Modifier.height(NovelSpacing.s3))
                    Text(
                        "变身文库",
                        color = extended.textHi,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                }
                Spacer(Modifier.height(NovelSpacing.s6))

                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = MaterialTheme.colorScheme.surface,
                ) {
                    Column(Modifier.padding(NovelSpacing.s4)) {
                        InfoRow("当前版本", currentVersionLabel)
                        // This when is used as a value, so it must stay exhaustive, and each new
                        // UpdateUiState case needs a label here. Only Available shows the
                        // manifest's versionName. That value still passes InfoRow's blank check,
                        // so an empty versionName shows a dash.
                        val latestLabel = when (updateState) {
                            is UpdateUiState.Available -> updateState.manifest.versionName
                            UpdateUiState.UpToDate -> "已是最新"
                            UpdateUiState.Checking -> "检查中…"
                            is UpdateUiState.Failed -> "检查失败"
                            UpdateUiState.Idle -> "未检查"
                        }
                        InfoRow(
                            label = "最新版本",
                            value = latestLabel,
                            valueColor = when {
                                updateState is UpdateUiState.Available -> extended.warning
                                updateState == UpdateUiState.UpToDate -> extended.success
                                updateState is UpdateUiState.Failed -> extended.error
                                else -> extended.textHi
                            },
                        )
                    }
                }
                Spacer(Modifier.height(NovelSpacing.s4))
                // The label reads "checking" only during Checking. During a download it keeps its
                // normal text but is disabled through installBusy.
                OutlinedButton(
                    onClick = onCheckUpdate,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !installBusy,
                ) { Text(if (checking) "检查中…" else "检查更新") }

                // The failure message appears under the button only while the state is Failed, and
                // it disappears as soon as a new check moves the state on.
                if (updateState is UpdateUiState.Failed) {
                    Spacer(Modifier.height(NovelSpacing.s2))
                    Text(
                        text = updateState.message,
                        color = extended.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                // available comes from a safe cast, so the update card exists only in the
                // Available state, and the smart cast gives access to manifest and forced below.
                if (available != null) {
                    Spacer(Modifier.height(NovelSpacing.s5))
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        color = community.soft,
                    ) {
                        Column(Modifier.padding(NovelSpacing.s4)) {
                            Text(
                                "新版本 ${available.manifest.versionName}",
                                color = community.ink,
                                fontWeight = FontWeight.SemiBold,
                                style = MaterialTheme.typography.titleMedium,
                            )
                            Spacer(Modifier.height(NovelSpacing.s2))
                            val lines = available.manifest.changelogLines
                            // An empty changelog shows a placeholder instead of an empty card.
                            // Each non-empty entry becomes its own bulleted line.
                            if (lines.isEmpty()) {
                                Text(
                                    "更新内容未提供",
                                    color = extended.textMid,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            } else {
                                lines.forEach {
                                    Text(
                                        "· $it",
                                        color = extended.textMid,
                                        modifier = Modifier.padding(vertical = 1.dp),
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                            Spacer(Modifier.height(NovelSpacing.s4))
                            // The manifest is bound here, so InstallAction never sees it. Its
                            // Idle, Launched and Failed branches all call this same closure.
                            // forced changes only the Idle button text, not the flow.
                            InstallAction(
                                state = installState,
                                forced = available.forced,
                                onDownload = { onDownload(available.manifest) },
                                onCancel = onCancelDownload,
                                onOpenPermission = onOpenInstallPermission,
                            )
                        }
                    }
                }

                Spacer(Modifier.height(NovelSpacing.s5))
                // 内测群：点击复制到剪贴板。
                val inviteChipShape = RoundedCornerShape(14.dp)
                Surface(
                    onClick = remember(clipboardManager, context) {
                        {
                            clipboardManager.setText(AnnotatedString(inviteText))
                            Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    shape = inviteChipShape,
                    color = MaterialTheme.colorScheme.surface,
                ) {
                    Row(
                        Modifier.padding(horizontal = NovelSpacing.s4, vertical = NovelSpacing.s3),
                        horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the invite text all remaining width, so long text wraps
                        // while the copy label stays at the end.
                        Text(
                            text = inviteText,
                            color = extended.textHi,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Text(
                            text = "复制",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                Spacer(Modifier.height(NovelSpacing.s6))
                Text(
                    text = "内测版本 · 反馈问题请附上当前版本号",
                    color = extended.textLow,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Bottom spacing keeps the last text clear of the end of the scroll area.
                Spacer(Modifier.height(NovelSpacing.s8))
            }
        }
    }
}

/**
 * Maps each InstallState to its controls inside the update card. Only Idle starts the flow.
 * NeedsPermission sends the user to the permission screen, Downloading offers cancel, and
 * Verifying offers no action. Launched and Failed both restart through onDownload, labelled as
 * reinstall or retry.
 */
@Composable
private fun InstallAction(
    state: InstallState,
    forced: Boolean,
    onDownload: () -> Unit,
    onCancel: () -> Unit,
    onOpenPermission: () -> Unit,
) {
    val extended = NovelTheme.extended
    when (state) {
        InstallState.Idle -> {
            Button(onClick = onDownload, modifier = Modifier.fillMaxWidth()) {
                Text(if (forced) "立即更新" else "下载并安装")
            }
        }
        InstallState.NeedsPermission -> {
            Text(
                "需要允许「安装未知应用」才能继续，这是一次性设置。",
                color = extended.warning,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(NovelSpacing.s3))
            // This is the only branch that calls onOpenPermission. The state is expected to leave
            // NeedsPermission once the caller sees the permission granted.
            Button(onClick = onOpenPermission, modifier = Modifier.fillMaxWidth()) {
                Text("安装未知应用")
            }
        }
        is InstallState.Downloading -> {
            // The bar is drawn from fraction even when the total size is unknown. Only the text
            // switches to the percentage-free wording.
            // 已知总大小才显示百分比。
            val totalKnown = state.totalBytes > 0
            // fraction is passed on unclamped, and ProgressBar does the clamping. If totalBytes is
            // 0 the bar still uses fraction, while the text below drops the percentage.
            ProgressBar(state.fraction)
            Spacer(Modifier.height(NovelSpacing.s2))
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = if (totalKnown) {
                        "正在下载 ${state.percent}%"
                    } else {
                        "正在下载…"
                    },
                    color = extended.textMid,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                )
                // Cancel exists only in this branch. Once the state moves to Verifying, the user
                // has no way to stop the flow from this screen.
                TextButton(onClick = onCancel) { Text("取消") }
            }
        }
        InstallState.Verifying -> {
            // Verification has no progress of its own, so the bar is pinned full to show that the
            // download part is done.
            ProgressBar(1f)
            Spacer(Modifier.height(NovelSpacing.s2))
            Text("正在校验安装包…", color = extended.textMid, style = MaterialTheme.typography.bodySmall)
        }
        InstallState.Launched -> {
            Text(
                "已准备好安装，请在系统弹窗中确认。",
                color = extended.textMid,
                style = MaterialTheme.typography.bodySmall,
            )
            Spacer(Modifier.height(NovelSpacing.s3))
            // An outlined button is used here because the system dialog is the expected next step,
            // and this button is only a way to start over through onDownload.
            OutlinedButton(onClick = onDownload, modifier = Modifier.fillMaxWidth()) {
                Text("重新安装")
            }
        }
        is InstallState.Failed -> {
            Text(state.message, color = extended.error, style = MaterialTheme.typography.bodySmall)
            Spacer(Modifier.height(NovelSpacing.s3))
            Button(onClick = onDownload, modifier = Modifier.fillMaxWidth()) {
                Text("重试")
            }
        }
    }
}

/**
 * Draws a 6 dp track and a fill whose width is a fraction of it. Clipping comes before the
 * background, so both the track and the inner fill get the 3 dp corners. 3 dp is half the height,
 * which makes the ends fully round.
 */
@Composable
private fun ProgressBar(fraction: Float) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(6.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(NovelTheme.extended.bgSurface3),
        contentAlignment = Alignment.CenterStart,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth(fraction.coerceIn(0f, 1f))
                .fillMaxHeight()
                .background(NovelTheme.community.main),
        )
    }
}

/**
 * The default valueColor is read from the theme at each call, so rows that don't pass a colour
 * follow the current theme.
 */
@Composable
private fun InfoRow(label: String, value: String, valueColor: Color = NovelTheme.extended.textHi) {
    val extended = NovelTheme.extended
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp),
        horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            color = extended.textMid,
            modifier = Modifier.width(64.dp),
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            if (value.isBlank()) "—" else value,
            color = valueColor,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
