package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import com.valterix.novel.core.ui.theme.NovelElevation
import com.valterix.novel.core.ui.theme.NovelRadius
import com.valterix.novel.core.ui.theme.NovelSpacing

/*
 * [INPUT]: 依赖通知、风纪申诉与删号确认所需的文本状态、提交回调和菜单选项集合。
 * [OUTPUT]: 对外提供作品通知、章节通知、风纪申诉弹窗以及账号删除确认链挂载出的统一对话框实现。
 * [POS]: 系统反馈与合规交互层，承接站内通知、风纪反馈与账号风险动作的共享弹窗模板。
 */

@Composable
fun StoryNotificationDialog(
    title: String,
    body: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tapping outside and pressing "知道了" both call the same onDismiss, so the caller handles one
    // close path.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(body) },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("知道了")
            }
        },
        modifier = modifier,
    )
}

@Composable
fun ChapterNotificationDialog(
    title: String,
    body: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This matches StoryNotificationDialog line for line, so the two stay visually
    // interchangeable.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(body) },
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("知道了")
            }
        },
        modifier = modifier,
    )
}

/**
 * Only targetLabel is required. Both text fields start empty, and submitting locks the fields,
 * both buttons and outside-tap dismissal together.
 */
data class ModerationAppealDialogState(
    val targetLabel: String,
    val reason: String = "",
    val sourceContext: String = "",
    val submitting: Boolean = false,
)

@Composable
fun ModerationAppealDialog(
    state: ModerationAppealDialogState,
    onReasonChange: (String) -> Unit,
    onSourceContextChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AlertDialog(
        onDismissRequest = {
            if (!state.submitting) {
                onDismiss()
            }
        },
        title = { Text("风纪申诉") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(NovelSpacing.sm),
            ) {
                Text(
                    text = state.targetLabel,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                OutlinedTextField(
                    value = state.reason,
                    onValueChange = onReasonChange,
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 3,
                    enabled = !state.submitting,
                    label = { Text("申诉理由") },
                    placeholder = { Text("请填写处理理由") },
                )
                OutlinedTextField(
                    value = state.sourceContext,
                    onValueChange = onSourceContextChange,
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 2,
                    enabled = !state.submitting,
                    label = { Text("补充说明") },
                    placeholder = { Text("若需要，可补充申诉材料") },
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = onSubmit,
                enabled = !state.submitting && state.reason.isNotBlank(),
            ) {
                // Submit needs a reason that isn't blank, since whitespace alone fails isNotBlank,
                // and no submission in flight. The supplementary field is always optional.
                Text(if (state.submitting) "提交中" else "提交申诉")
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                enabled = !state.submitting,
            ) {
                Text("取消")
            }
        },
        modifier = modifier,
    )
}

/**
 * The dialog derives nothing itself. canSubmit, canResend and the countdown come in ready-made. A
 * null resendCountdownSec shows no suffix, and a null error shows no message.
 */
data class AccountDeletionConfirmDialogState(
    val pendingCode: String = "",
    val email: String = "",
    val stepLabel: String = "",
    val stepDescription: String = "",
    val emailConfirmed: Boolean = false,
    val availableActions: List<String> = emptyList(),
    val actionButtonLabel: String = "确认",
    val emailIcon: ImageVector = Icons.Default.Email,
    val emailNote: String = "用于防误删，需与本账号绑定邮箱一致",
    val codePlaceholder: String = "",
    val canSubmit: Boolean = false,
    val canResend: Boolean = false,
    val resendCountdownSec: Int? = null,
    val resendLabel: String = "重新发送验证码",
    val sending: Boolean = false,
    val confirming: Boolean = false,
    val error: String? = null,
    val showResendButton: Boolean = true,
    val showBackToAccountSecurityButton: Boolean = true,
    val backToAccountSecurityLabel: String = "返回账号安全重新发送",
)

@Composable
fun AccountDeletionConfirmationDialog(
    title: String,
    state: AccountDeletionConfirmDialogState,
    onEmailChange: (String) -> Unit,
    onCodeChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onResend: () -> Unit,
    onConfirm: () -> Unit,
    onBackToAccountSecurity: () -> Unit,
    modifier: Modifier = Modifier,
) {
    /**
     * The same sending-or-confirming condition gates dismissal, the cancel button, both inputs and
     * the back button. The whole dialog therefore freezes during either request.
     */
    val dismissable = !state.sending && !state.confirming
    AlertDialog(
        onDismissRequest = {
            if (dismissable) {
                onDismiss()
            }
        },
        title = { Text(title) },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(NovelSpacing.sm),
            ) {
                AccountDeletionStepStatusCard(
                    stepLabel = state.stepLabel,
                    stepDescription = state.stepDescription,
                    emailConfirmed = state.emailConfirmed,
                    modifier = Modifier.fillMaxWidth(),
                )
                AccountDeletionActionStack(
                    actions = state.availableActions,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = state.email,
                    onValueChange = onEmailChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.sending && !state.confirming,
                    singleLine = true,
                    label = { Text("本账号绑定的邮箱") },
                    placeholder = { Text("you@example.com") },
                    leadingIcon = { Icon(imageVector = state.emailIcon, contentDescription = null) },
                )
                Text(
                    text = state.emailNote,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                OutlinedTextField(
                    value = state.pendingCode,
                    onValueChange = onCodeChange,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !state.sending && !state.confirming,
                    singleLine = true,
                    label = { Text("验证码") },
                    placeholder = { Text(state.codePlaceholder) },
                )
                // Only a non-null error adds a line. An empty string still takes up a row.
                state.error?.let { message ->
                    Text(
                        text = message,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                if (state.showResendButton) {
                    // showResendButton removes the button entirely. Otherwise it is enabled only
                    // with canResend and neither request running.
                    TextButton(
                        onClick = onResend,
                        enabled = state.canResend && !state.sending && !state.confirming,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // For example, 30 gives "（30s）", so the label reads "重新发送验证码（30s）". A null
                        // value gives an empty suffix. The countdown is display only, since
                        // enabling follows canResend.
                        val countdownSuffix = state.resendCountdownSec?.let { seconds ->
                            "（${seconds}s）"
                        }.orEmpty()
                        // While sending, the busy text replaces both the label and any countdown.
                        Text(
                            text = if (state.sending) {
                                "处理中..."
                            } else {
                                state.resendLabel + countdownSuffix
                            },
                        )
                    }
                }
                if (state.showBackToAccountSecurityButton) {
                    TextButton(
                        onClick = onBackToAccountSecurity,
                        enabled = !state.sending && !state.confirming,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(state.backToAccountSecurityLabel)
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = onConfirm,
                enabled = state.canSubmit,
            ) {
                // This button is enabled by canSubmit alone, not by the busy flags. Its label
                // switches to the busy text for as long as confirming is true.
                Text(if (state.confirming) "处理中..." else state.actionButtonLabel)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                enabled = dismissable,
            ) {
                Text("取消")
            }
        },
        modifier = modifier,
    )
}

@Composable
private fun AccountDeletionStepStatusCard(
    stepLabel: String,
    stepDescription: String,
    emailConfirmed: Boolean,
    modifier: Modifier = Modifier,
) {
    // Both strings are trimmed first, so whitespace-only input counts as absent everywhere below.
    val title = stepLabel.trim()
    val description = stepDescription.trim()
    // When both are blank the whole card is skipped, and the email status line goes with it.
    if (title.isBlank() && description.isBlank()) {
        return
    }
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(NovelRadius.md),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f),
        tonalElevation = NovelElevation.level1,
    ) {
        Column(
            modifier = Modifier.padding(NovelSpacing.md),
            verticalArrangement = Arrangement.spacedBy(NovelSpacing.xxs),
        ) {
            // Title and description drop out independently, so a card may show only one of them
            // plus the status line.
            if (title.isNotBlank()) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
            }
            if (description.isNotBlank()) {
                Text(
                    text = description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The status line is always drawn once the card is shown. The primary color marks a
            // confirmed email and tertiary marks one still pending.
            Text(
                text = if (emailConfirmed) "邮箱已确认" else "邮箱待确认",
                style = MaterialTheme.typography.labelMedium,
                color = if (emailConfirmed) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.tertiary
                },
            )
        }
    }
}

@Composable
private fun AccountDeletionActionStack(
    actions: List<String>,
    modifier: Modifier = Modifier,
) {
    // An empty list draws nothing. A list holding only blank strings passes this check and draws
    // an empty card.
    if (actions.isEmpty()) {
        return
    }
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(NovelRadius.md),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = NovelElevation.level1,
    ) {
        Column(
            modifier = Modifier.padding(NovelSpacing.md),
            verticalArrangement = Arrangement.spacedBy(NovelSpacing.xxs),
        ) {
            // Each entry is trimmed and bulleted, and blank entries are skipped without leaving a
            // gap.
            actions.forEach { action ->
                val text = action.trim()
                if (text.isNotBlank()) {
                    Text(
                        text = "• $text",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
