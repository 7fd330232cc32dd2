/*
 * Builds the app's moderation and account dialogs on Material3 AlertDialog: two plain notice
 * dialogs, an appeal form, an account-deletion confirmation, and single and batch
 * moderation-action dialogs. The notice, appeal and deletion dialogs hold no state of their own.
 * The caller owns every field through a state data class and callbacks, and these dialogs only map
 * flags such as submitting, sending or confirming to enabled states and labels. The
 * moderation-action dialogs remember their own selections and turn them into one reason string
 * through resolveModerationReason, which leaves only through onConfirm. The batch dialog adds an
 * email-code step that sends through a suspend callback in its own coroutine scope and keeps the
 * resend cooldown locally.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import com.valterix.novel.core.ui.theme.NovelElevation
import com.valterix.novel.core.ui.theme.NovelRadius
import com.valterix.novel.core.ui.theme.NovelSpacing
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.util.rememberCountdown
import kotlinx.coroutines.launch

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
    // The button and any outside or back dismissal both call onDismiss, so the caller has a single
    // place to clear whatever flag shows this dialog.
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
 * Has the same layout and behaviour as StoryNotificationDialog, line for line, under a separate
 * entry point.
 */
@Composable
fun ChapterNotificationDialog(
    title: String,
    body: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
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
 * Caller-owned snapshot of the appeal form. The dialog never changes it and only reports edits
 * through its callbacks. While submitting is true, both fields, the cancel button and outside
 * dismissal are disabled, so the form is frozen until the caller clears the flag.
 */
data class ModerationAppealDialogState(
    val targetLabel: String,
    val reason: String = "",
    val sourceContext: String = "",
    val submitting: Boolean = false,
)

/**
 * Appeal form with a required reason and an optional extra note. Submit is enabled only when not
 * submitting and reason has a non-blank character. For example, a reason of "   " keeps it
 * disabled, while sourceContext may stay empty.
 */
@Composable
fun ModerationAppealDialog(
    state: ModerationAppealDialogState,
    onReasonChange: (String) -> Unit,
    onSourceContextChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    /**
     * Ignores back presses and outside taps while a submit is in flight, which matches the
     * disabled cancel button below.
     */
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
                // Shows the caller's label for the item under appeal, as read-only text above the
                // inputs.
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
                // The label switches to a progress word while submitting. The enabled check on
                // this button already blocks a second submit.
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
 * Caller-driven state for the deletion confirmation. The dialog computes nothing from it beyond
 * sending and confirming locks: canSubmit and canResend are used as given. So the caller must fold
 * input validity and cooldown into them. resendCountdownSec is null when no countdown suffix
 * should appear. The two show flags remove their buttons entirely rather than disabling them.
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

/**
 * Renders, top to bottom: the step card, the action list, email and code inputs, an optional
 * error, and the resend and back buttons. Every input and secondary button locks while sending or
 * confirming. The confirm button follows state.canSubmit alone, so the caller decides whether it
 * stays usable during confirming.
 */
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
     * One flag shared by outside dismissal and the cancel button, so neither can close the dialog
     * during a send or a confirm.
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
                // Draws nothing when both step texts are blank after trimming, so a default state
                // adds no empty card.
                AccountDeletionStepStatusCard(
                    stepLabel = state.stepLabel,
                    stepDescription = state.stepDescription,
                    emailConfirmed = state.emailConfirmed,
                    modifier = Modifier.fillMaxWidth(),
                )
                // An empty action list draws nothing here either, leaving the inputs at the top.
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
                // A null error takes no space. Any non-null message, even an empty one, adds a
                // Text row.
                state.error?.let { message ->
                    Text(
                        text = message,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
                // The resend button is enabled only when the caller allows resending and no send
                // or confirm is running.
                if (state.showResendButton) {
                    TextButton(
                        onClick = onResend,
                        enabled = state.canResend && !state.sending && !state.confirming,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // For example, resendCountdownSec = 42 gives the suffix "（42s）" after
                        // resendLabel, and null gives no suffix.
                        val countdownSuffix = state.resendCountdownSec?.let { seconds ->
                            "（${seconds}s）"
                        }.orEmpty()
                        Text(
                            text = if (state.sending) {
                                "处理中..."
                            } else {
                                // While sending, the progress text replaces both the label and the
                                // countdown suffix.
                                state.resendLabel + countdownSuffix
                            },
                        )
                    }
                }
                // Locks with the same rule as the inputs, so the user cannot leave mid-request.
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
                // Only confirming swaps the label. Sending leaves actionButtonLabel in place.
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

/**
 * Compact summary card for the current deletion step, followed by an email-confirmed or
 * email-pending line.
 */
@Composable
private fun AccountDeletionStepStatusCard(
    stepLabel: String,
    stepDescription: String,
    emailConfirmed: Boolean,
    modifier: Modifier = Modifier,
) {
    // Both texts are trimmed before the blank checks and shown trimmed. For example, "  Step 2 "
    // shows as "Step 2".
    val title = stepLabel.trim()
    val description = stepDescription.trim()
    // When both are blank the whole card is skipped, including the email status line, whatever
    // emailConfirmed is.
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
            // Always shown once the card is drawn. Confirmed uses the primary colour, pending the
            // tertiary colour.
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

/**
 * Bulleted list of the actions the caller says are open at this step.
 */
@Composable
private fun AccountDeletionActionStack(
    actions: List<String>,
    modifier: Modifier = Modifier,
) {
    // The check runs on the raw list. Blank entries are skipped one by one below.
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
            // Each entry is trimmed and prefixed with a bullet. For example, " Export data "
            // becomes "• Export data".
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

/**
 * 人工审核的统一弹窗组件。
 *
 * 提供两个复用组件：
 *  - [ModerationActionDialog]：单条审核操作，含理由选择 / 自定义理由校验
 *  - [BatchModerationDialog]：批量操作，含邮箱验证码重发交互
 *
 * 邮箱正则使用 `@xxx.xxx` 形式的简单校验。
 */

private val MODERATION_EMAIL_PATTERN =
    Regex("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$")

/**
 * Caps the digits kept in the batch code field, and it is the exact length that counts as a valid
 * code.
 */
private const val MODERATION_CODE_LENGTH = 6
/**
 * Length of the resend cooldown that starts after a send succeeds.
 */
private const val MODERATION_RESEND_SECONDS = 90
/**
 * Shared limit: it caps the custom reason field's input and is checked again by
 * resolveModerationReason, so over-long preset labels are rejected as well.
 */
const val MODERATION_REASON_MAX = 200

/** 解析最终提交的 reason 文本（OTHER 时取自由文本）；空白或超长时返回 null。 */
fun resolveModerationReason(reason: ModerationReason?, custom: String): String? {
    // No selected reason yet, so nothing can be submitted.
    if (reason == null) return null
    // Only OTHER reads the free text, trimmed. Any other option uses its label, and customText is
    // ignored even if filled. For example, OTHER with "  spam  " yields "spam".
    val text = if (reason == ModerationReason.OTHER) custom.trim() else reason.label
    // For example, OTHER with a blank custom text, or with 201 characters, returns null. Callers
    // treat null as "not submittable".
    return text.takeIf { it.isNotBlank() && it.length <= MODERATION_REASON_MAX }
}

/**
 * 通用理由选择器：横向 chip + “其他”分支展开自由输入框。
 */
@Composable
fun ModerationReasonField(
    selected: ModerationReason?,
    customText: String,
    onSelect: (ModerationReason) -> Unit,
    onCustomChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    options: List<ModerationReason> = ModerationReason.entries,
) {
    // Holds the extended theme colours used for the muted section title.
    val extended = NovelTheme.extended
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(NovelSpacing.S2),
    ) {
        Text(
            text = "处理理由",
            style = MaterialTheme.typography.labelMedium,
            color = extended.textLow,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(NovelSpacing.S2),
            verticalArrangement = Arrangement.spacedBy(NovelSpacing.S1),
        ) {
            // Each option is one chip. Selection is by equality with selected, so at most one chip
            // is highlighted.
            options.forEach { option ->
                SelectChip(
                    text = option.label,
                    selected = selected == option,
                    onClick = { onSelect(option) },
                )
            }
        }
        // The free-text field exists only while OTHER is selected. Switching away hides it, but
        // the caller's customText is kept and comes back when OTHER is chosen again.
        if (selected == ModerationReason.OTHER) {
            // An edit longer than the limit is dropped whole, not cut down. For example, a paste
            // that would make 210 characters leaves the text unchanged. The counter below shows
            // customText.length against that limit.
            OutlinedTextField(
                value = customText,
                onValueChange = {
                    if (it.length <= MODERATION_REASON_MAX) onCustomChange(it)
                },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("自由填写（≤200 字）") },
                supportingText = { Text("${customText.length} / $MODERATION_REASON_MAX") },
                maxLines = 4,
                minLines = 2,
            )
        }
    }
}

/**
 * 单条审核操作弹窗。
 *
 * - [title]：弹窗标题。
 * - [confirmText]：主操作按钮文案。
 * - [submitting]：调用期间对按钮 disabled。
 * - [errorMessage]：业务错误提示，可选。
 */
@Composable
fun ModerationActionDialog(
    title: String,
    onDismiss: () -> Unit,
    onConfirm: (reason: String, targetCommunityId: String?) -> Unit,
    confirmText: String = "确认",
    submitting: Boolean = false,
    errorMessage: String? = null,
    /** 目标选择候选（id + name）。非空才会展示。 */
    targetOptions: List<Pair<String, String>> = emptyList(),
    /** 当前操作类型对应的理由候选（不传则用全集）。 */
    reasonOptions: List<ModerationReason> = ModerationReason.entries,
) {
    // Remembered without keys, so reason, custom text and target survive recomposition. They reset
    // only when the dialog leaves composition, and the caller only ever sees the final strings
    // through onConfirm.
    var selectedReason by remember { mutableStateOf<ModerationReason?>(null) }
    var customText by remember { mutableStateOf("") }
    var selectedTarget by remember { mutableStateOf<String?>(null) }

    // Recomputed on each recomposition from the current picks, so the confirm button and onConfirm
    // always use the same value.
    val finalReason = resolveModerationReason(selectedReason, customText)
    val needsTarget = targetOptions.isNotEmpty()
    // For example, with target options present and a reason picked but no target yet, canSubmit is
    // false. It becomes true once a target is chosen, unless submitting.
    val canSubmit = finalReason != null && (!needsTarget || selectedTarget != null) && !submitting

    AlertDialog(
        onDismissRequest = { if (!submitting) onDismiss() },
        title = { Text(title) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(NovelSpacing.S3),
            ) {
                // The target picker appears only when targetOptions has entries, which is the same
                // condition that makes a target required.
                if (needsTarget) {
                    MoveTargetSelector(
                        options = targetOptions,
                        selectedId = selectedTarget,
                        onSelect = { selectedTarget = it },
                    )
                }
                ModerationReasonField(
                    selected = selectedReason,
                    customText = customText,
                    onSelect = { selectedReason = it },
                    onCustomChange = { customText = it },
                    options = reasonOptions,
                )
                // The caller's error is shown under the inputs and is never cleared by this
                // dialog.
                errorMessage?.let {
                    Text(
                        it,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = canSubmit,
                onClick = { finalReason?.let { onConfirm(it, selectedTarget) } },
            ) {
                // The label switches to a progress word while submitting. canSubmit already
                // includes !submitting.
                Text(if (submitting) "处理中…" else confirmText)
            }
        },
        dismissButton = {
            TextButton(enabled = !submitting, onClick = onDismiss) { Text("取消") }
        },
    )
}

/**
 * MOVE 操作的目标版块选择。
 */
@Composable
fun MoveTargetSelector(
    options: List<Pair<String, String>>,
    selectedId: String?,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Holds the extended theme colours for the section title and the empty-state text.
    val extended = NovelTheme.extended
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(NovelSpacing.S2),
    ) {
        Text(
            text = "目标版块",
            style = MaterialTheme.typography.labelMedium,
            color = extended.textLow,
        )
        // With no options, a disabled-colour placeholder replaces the chips, so selectedId can
        // never be set from here.
        if (options.isEmpty()) {
            Text(
                text = "暂无可移动的版块",
                style = MaterialTheme.typography.labelMedium,
                color = extended.textDis,
            )
        } else {
            // 复用 FlowRowCompat 简单布局（与上方 reason selector 一致）。
            FlowRowCompat {
                // Each pair is (id, name). The chip shows the name, and both the selected check
                // and onSelect use the id.
                options.forEach { (id, name) ->
                    SelectChip(
                        text = name,
                        selected = selectedId == id,
                        onClick = { onSelect(id) },
                    )
                }
            }
        }
    }
}

/**
 * Wraps chips with the same spacing as the reason chip row in ModerationReasonField.
 */
@Composable
private fun FlowRowCompat(content: @Composable () -> Unit) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(NovelSpacing.S2),
        verticalArrangement = Arrangement.spacedBy(NovelSpacing.S1),
    ) { content() }
}

/** 批量操作需要邮箱验证码的最小条数。 */
const val BATCH_CODE_MIN_SELECTION = 3

/**
 * 批量审核弹窗。当 [selectedCount] >= [BATCH_CODE_MIN_SELECTION] 时显示邮箱验证码流程，
 * 否则仅提交理由（保持与单条一致的轻量体验）。
 *
 * @param onSendCode 触发发送邮箱验证码的挂起调用，返回 ApiResult<String?>。
 * @param onConfirm 提交动作。当验证码流程启用时，[emailCode] 必填；否则为空字符串。
 */
@Composable
fun BatchModerationDialog(
    title: String,
    actionLabel: String,
    needsTarget: Boolean,
    targetOptions: List<Pair<String, String>>,
    onDismiss: () -> Unit,
    onSendCode: suspend (email: String) -> ApiResult<String?>,
    onConfirm: (reason: String, emailCode: String, targetCommunityId: String?) -> Unit,
    submitting: Boolean,
    errorMessage: String?,
    selectedCount: Int = 0,
    reasonOptions: List<ModerationReason> = ModerationReason.entries,
) {
    // Holds the extended theme colours for helper text.
    val extended = NovelTheme.extended
    // Scope tied to this dialog's composition. sendCode launches into it, so a send still running
    // is cancelled when the dialog leaves.
    val scope = rememberCoroutineScope()
    // Reason state is local, as in ModerationActionDialog, and reset only when the dialog leaves
    // composition.
    var reason by remember { mutableStateOf<ModerationReason?>(null) }
    var customText by remember { mutableStateOf("") }
    val finalReason = resolveModerationReason(reason, customText)
    var email by remember { mutableStateOf("") }
    var emailCode by remember { mutableStateOf("") }
    // True from the tap until the send coroutine finishes. It locks the send button and switches
    // its label.
    var sending by remember { mutableStateOf(false) }
    var sendError by remember { mutableStateOf<String?>(null) }
    var sentMessage by remember { mutableStateOf<String?>(null) }
    // Only seconds and start are used here. seconds == 0 lets a new send through, and its value
    // feeds the button label.
    val cooldown = rememberCountdown()
    var targetId by remember { mutableStateOf<String?>(null) }

    // For example, selectedCount = 3 turns the code step on, and 2 leaves it off, so only a reason
    // (and a target if needed) is asked for.
    val codeRequired = selectedCount >= BATCH_CODE_MIN_SELECTION
    // The address is trimmed before matching, the same way sendCode trims before passing it to
    // onSendCode.
    val emailValid = MODERATION_EMAIL_PATTERN.matches(email.trim())
    // Checks only the length, and the field keeps digits only, so "12a34567" becomes "123456" and
    // counts as valid.
    val codeValid = emailCode.length == MODERATION_CODE_LENGTH
    // For example, a valid email with cooldown.seconds = 37 keeps sending blocked until the
    // countdown reaches zero.
    val canSend = emailValid && !sending && cooldown.seconds == 0 && !submitting
    // Submission needs a resolved reason, a target when needsTarget, and six digits when
    // codeRequired. An email that does not match only blocks sending, not submitting.
    val canSubmit = finalReason != null &&
        (!needsTarget || targetId != null) &&
        (!codeRequired || codeValid) &&
        !submitting

    // The button is disabled before the coroutine starts, because `sending` is set synchronously,
    // so a quick double tap cannot launch two sends. A `Success` counts as sent. A `Failure` only
    // sets `sendError` and leaves the cooldown alone, so the user can retry at once.
    fun sendCode() {
        sending = true
        sendError = null
        scope.launch {
            // Cleared inside the coroutine, so the old success text stays up until the new request
            // actually starts.
            sentMessage = null
            when (val result = onSendCode(email.trim())) {
                is ApiResult.Success -> {
                    sentMessage = "验证码已发送，请查收邮箱"
                    // A successful send clears any typed code, so a code from an earlier send must
                    // be typed again.
                    emailCode = ""
                    cooldown.start(MODERATION_RESEND_SECONDS)
                }
                is ApiResult.Failure -> sendError = result.error.message
            }
            // Runs after either branch, so the send button comes back after a failure as well as
            // after a success.
            sending = false
        }
    }

    AlertDialog(
        onDismissRequest = { if (!submitting) onDismiss() },
        title = { Text(title) },
        text = {
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(NovelSpacing.S3),
            ) {
                // The summary tells the user which rule applies at the current count and repeats
                // the threshold.
                Text(
                    text = if (codeRequired) {
                        "已选 $selectedCount 条，将对它们执行「$actionLabel」。\n批量操作达到 ${BATCH_CODE_MIN_SELECTION} 条需要邮箱验证码。"
                    } else {
                        "已选 $selectedCount 条，将对它们执行「$actionLabel」。\n少于 ${BATCH_CODE_MIN_SELECTION} 条无需邮箱验证码。"
                    },
                    style = MaterialTheme.typography.labelMedium,
                    color = extended.textLow,
                )
                // Unlike ModerationActionDialog, this follows needsTarget and not targetOptions.
                // With needsTarget true and no options, the placeholder shows, targetId stays null
                // and submit stays disabled.
                if (needsTarget) {
                    MoveTargetSelector(
                        options = targetOptions,
                        selectedId = targetId,
                        onSelect = { targetId = it },
                    )
                }
                ModerationReasonField(
                    selected = reason,
                    customText = customText,
                    onSelect = { reason = it },
                    onCustomChange = { customText = it },
                    options = reasonOptions,
                )
                // The whole email block, including sentMessage and sendError, exists only when the
                // count reaches the threshold.
                if (codeRequired) {
                    Text(
                        "邮箱验证码",
                        style = MaterialTheme.typography.labelMedium,
                        color = extended.textLow,
                    )
                    // Each edit is trimmed and cut to 64 characters, so spaces never stay in the
                    // field. Any edit also clears sendError.
                    OutlinedTextField(
                        value = email,
                        onValueChange = { email = it.trim().take(64); sendError = null },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !submitting,
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Email,
                            imeAction = ImeAction.Next,
                        ),
                        label = { Text("邮箱") },
                        placeholder = { Text("管理员邮箱") },
                        singleLine = true,
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(NovelSpacing.Sm),
                    ) {
                        // Non-digits are removed and the result is cut to the code length. Editing
                        // clears sendError but leaves sentMessage.
                        OutlinedTextField(
                            value = emailCode,
                            onValueChange = {
                                emailCode = it.filter { char -> char.isDigit() }.take(MODERATION_CODE_LENGTH)
                                sendError = null
                            },
                            modifier = Modifier.weight(1f).heightIn(min = NovelDimens.ButtonHeight),
                            enabled = !submitting,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number,
                                imeAction = ImeAction.Done,
                            ),
                            label = { Text("验证码") },
                            singleLine = true,
                        )
                        // In the label, sending comes before the countdown, which comes before the
                        // idle text. Clicks are gated by canSend.
                        PrimaryButton(
                            text = when {
                                sending -> "发送中…"
                                cooldown.seconds > 0 -> "${cooldown.seconds}s 后重发"
                                else -> "发送验证码"
                            },
                            onClick = { sendCode() },
                            enabled = canSend,
                            modifier = Modifier.heightIn(min = NovelDimens.ButtonHeight),
                        )
                    }
                    // Set only by a successful send, and shown in the community ink colour, not
                    // the error colour.
                    sentMessage?.let {
                        Text(
                            it,
                            style = MaterialTheme.typography.labelMedium,
                            color = NovelTheme.community.ink,
                        )
                    }
                    sendError?.let {
                        Text(
                            it,
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
                // The caller's error is shown whether or not the code step is active.
                errorMessage?.let {
                    Text(
                        it,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = canSubmit,
                onClick = {
                    finalReason?.let {
                        // When the code step is off, an empty string is passed, even if the user
                        // typed a code earlier.
                        onConfirm(it, if (codeRequired) emailCode else "", targetId)
                    }
                },
            ) {
                // The label switches to a progress word while submitting. canSubmit already blocks
                // clicks.
                Text(if (submitting) "提交中…" else "提交")
            }
        },
        dismissButton = {
            TextButton(enabled = !submitting, onClick = onDismiss) { Text("取消") }
        },
    )
}
