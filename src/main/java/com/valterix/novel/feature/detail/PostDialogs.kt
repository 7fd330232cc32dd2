/*
 * Two input surfaces for post actions, neither of which does network work itself. ReportDialog
 * collects a report reason, asks for a short text only when the reason is OTHER, and passes both
 * to onSubmit. FloorManageSheet lists the moderation actions it is given in a bottom sheet and
 * reports the tapped one through onSelect. Closing after a choice is left to the caller.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme

/** 举报补充说明的字数上限。 */
private const val REPORT_DETAIL_MAX = 50

/** 举报原因选择弹窗：选原因（其他需补充文字）后通过 onSubmit 提交。 */
@Composable
fun ReportDialog(
    targetTitle: String,
    onDismiss: () -> Unit,
    onSubmit: (ReportReason, String?) -> Unit,
) {
    val extended = NovelTheme.extended
    // Selection and detail live while the dialog is composed. Switching away from OTHER keeps the
    // typed detail, but it is not sent.
    var selected by remember { mutableStateOf<ReportReason?>(null) }
    var detail by remember { mutableStateOf("") }
    // Only OTHER needs extra text.
    val needsDetail = selected == ReportReason.OTHER
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("举报 $targetTitle") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(NovelSpacing.s1)) {
                Text(
                    "请选择举报原因，我们会尽快核实。",
                    color = extended.textLow,
                    style = MaterialTheme.typography.bodySmall,
                )
                // One row per ReportReason entry, in declaration order; both the row and its radio
                // button select it.
                ReportReason.entries.forEach { reason ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { selected = reason }
                            .padding(horizontal = NovelSpacing.s2, vertical = NovelSpacing.s2),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        RadioButton(
                            selected = selected == reason,
                            onClick = { selected = reason },
                        )
                        Text(
                            reason.label,
                            color = extended.textHi,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
                if (needsDetail) {
                    // Edits past 50 characters are dropped whole. The counter shows the current
                    // length against the cap, e.g. 12 / 50.
                    OutlinedTextField(
                        value = detail,
                        onValueChange = { if (it.length <= REPORT_DETAIL_MAX) detail = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("请简要说明举报原因") },
                        supportingText = { Text("${detail.length} / $REPORT_DETAIL_MAX") },
                        maxLines = 3,
                        minLines = 2,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    selected?.let {
                        // Submit needs a reason and, for OTHER, non-blank detail. The detail is
                        // passed as typed, and as null for any other reason.
                        onSubmit(it, if (needsDetail) detail else null)
                    }
                },
                enabled = selected != null && !(needsDetail && detail.isBlank()),
            ) { Text("提交") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
    )
}

/** 楼层管理菜单 sheet，按传入的 actions 顺序列出可用操作。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FloorManageSheet(
    title: String,
    actions: List<FloorModAction>,
    onSelect: (FloorModAction) -> Unit,
    onDismiss: () -> Unit,
) {
    val extended = NovelTheme.extended
    // skipPartiallyExpanded opens the sheet at full height in one step.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(bottom = NovelSpacing.s3),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                title,
                modifier = Modifier.padding(start = 18.dp, end = 18.dp, bottom = 12.dp),
                color = extended.textHi,
                style = TextStyle(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium,
                ),
            )
            // An empty list gets a note that the current role has no actions.
            if (actions.isEmpty()) {
                Text(
                    "当前身份暂无可用的管理操作",
                    modifier = Modifier
                        .padding(horizontal = 18.dp, vertical = NovelSpacing.s2),
                    color = extended.textLow,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                // Actions are listed in the caller's order, each under a divider. A tap reports
                // the action and leaves closing to the caller.
                actions.forEach { action ->
                    Column(Modifier.fillMaxWidth()) {
                        HorizontalDivider(thickness = 1.dp, color = extended.divider)
                        Text(
                            action.label(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onSelect(action) }
                                .padding(
                                    horizontal = 18.dp,
                                    vertical = NovelSpacing.s3,
                                ),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Normal),
                        )
                    }
                }
            }
        }
    }
}

/** A required-reason label of another revision of the report dialog; nothing calls it. */
@Composable private fun reportReasonRequiredLabel() = Text("请填写举报理由")
