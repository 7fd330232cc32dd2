/*
 * Three Compose dialogs for a single book comment: entering a tip amount, viewing the tips a
 * comment has received, and choosing a reason for deleting it. The tip-entry and delete dialogs
 * keep no network state; they report input through callbacks, and the caller owns the amount text
 * and the submitting flag. The tip-detail dialog loads its own records from BookRepository when it
 * enters composition, and shows the comment's cached totals until that load finishes. Its tip
 * button only reports the click through onTipClick.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.TipPageResult
import com.valterix.novel.core.ui.components.MODERATION_REASON_MAX
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle

/**
 * Stateless entry form: amountText is owned by the caller and comes back through onAmountChange.
 * Confirm passes no value, so the caller must read the amount it already holds.
 */
@Composable
internal fun CommentTipDialog(
    comment: BookComment,
    amountText: String,
    onAmountChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val extended = NovelTheme.extended
    // A plain Dialog, not AlertDialog, so the whole layout is custom. A back press or outside tap
    // goes to the same onDismiss as the cancel button.
    androidx.compose.ui.window.Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = MaterialTheme.colorScheme.background,
        ) {
            Column(
                modifier = Modifier.padding(18.dp),
            ) {
                Text(
                    text = "打赏这条书评",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    color = extended.textHi,
                )
                Spacer(Modifier.height(NovelSpacing.s1))
                Text(
                    text = "给 ${comment.authorNickname ?: "这位读者"} 打赏积分（单次 1–100）",
                    style = MaterialTheme.typography.bodySmall,
                    color = extended.textLow,
                )
                Spacer(Modifier.height(NovelSpacing.s2))

                // Input keeps only digits and at most three characters, so "12a34" becomes "123".
                // The 1–100 range in the label is not checked here: "0" or "999" still reaches
                // onAmountChange.
                OutlinedTextField(
                    value = amountText,
                    onValueChange = { raw ->
                        onAmountChange(raw.filter { it.isDigit() }.take(3))
                    },
                    label = { Text("积分（1–100）") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(NovelSpacing.s2))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    TextButton(onClick = onDismiss) { Text("取消") }
                    TextButton(onClick = onConfirm) { Text("打赏") }
                }
            }
        }
    }
}

/**
 * Fetches the comment's tip records once per bookId/commentId pair and renders a loading, error,
 * empty or list state. The fetch is done by the LaunchedEffect below.
 */
@Composable
internal fun CommentTipDetailDialog(
    bookId: String,
    comment: BookComment,
    bookRepository: BookRepository,
    onDismiss: () -> Unit,
    onTipClick: () -> Unit,
) {
    val extended = NovelTheme.extended
    // All three states are keyed on commentId. Showing a different comment starts from a fresh
    // loading state instead of the previous comment's page or error.
    val loading = remember(comment.commentId) { mutableStateOf(true) }
    val error = remember(comment.commentId) { mutableStateOf<String?>(null) }
    val page = remember(comment.commentId) { mutableStateOf<TipPageResult?>(null) }

    // The effect restarts whenever bookId or commentId changes. Leaving composition cancels the
    // coroutine, so a dismissed dialog writes no late results.
    LaunchedEffect(bookId, comment.commentId) {
        // Reset before the call so a restarted effect clears an earlier error and shows the
        // spinner again.
        loading.value = true
        error.value = null
        when (val result = bookRepository.commentTipRecords(bookId, comment.commentId)) {
            is ApiResult.Success -> page.value = result.data
            is ApiResult.Failure -> error.value = result.error.message
        }
        // Runs after either branch, so the spinner ends on success and on failure alike.
        loading.value = false
    }

    androidx.compose.ui.window.Dialog(onDismissRequest = onDismiss) {
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = MaterialTheme.colorScheme.background,
            tonalElevation = 6.dp,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Column(modifier = Modifier.padding(NovelSpacing.s5)) {
                Text(
                    text = "「${comment.authorNickname ?: "这位读者"}」的书评",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    color = extended.textHi,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(NovelSpacing.s1))
                // Until a page has loaded, or if loading failed, the header falls back to the
                // comment's own tipAmount and tipCount. Example: a comment with tipAmount 30 and
                // tipCount 2 shows "30 积分 · 2 笔". If the loaded page has totalReceived 50 and 3
                // items, it switches to "50 积分 · 3 笔". The count then comes from the number of
                // records in the page, not from tipCount.
                val totalReceived = page.value?.totalReceived ?: comment.tipAmount
                val totalCount = page.value?.items?.size ?: comment.tipCount
                Text(
                    text = "累计收到 $totalReceived 积分 · $totalCount 笔",
                    style = MaterialTheme.typography.bodySmall,
                    color = extended.textLow,
                )
                Spacer(Modifier.height(NovelSpacing.s3))

                // Branch order sets priority: loading hides any error or data, an error hides the
                // list, and a null or empty page shows the empty message.
                if (loading.value) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2)) {
                        CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
                        Text(text = "正在加载…", style = MaterialTheme.typography.bodySmall, color = extended.textLow)
                    }
                } else if (error.value != null) {
                    Text(
                        text = error.value ?: "",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error,
                    )
                } else if (page.value?.items.isNullOrEmpty()) {
                    Text(
                        text = "还没有人打赏，来做第一个吧",
                        style = MaterialTheme.typography.bodySmall,
                        color = extended.textDis,
                    )
                } else {
                    Column(verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2)) {
                        // Reaching this branch means the isNullOrEmpty check above failed, so
                        // page.value is non-null with at least one item here.
                        page.value!!.items.forEach { record ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    text = record.senderName ?: "匿名读者",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = extended.textMid,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier.weight(1f),
                                )
                                Text(
                                    text = "${record.amount} 积分",
                                    style = TextStyle(fontSize = 12.sp).asNumStyle(),
                                    color = NovelTheme.community.main,
                                )
                            }
                            // The reason line appears under a record only when it has
                            // non-whitespace text. Null or blank reasons add no extra row.
                            if (!record.reason.isNullOrBlank()) {
                                Text(
                                    text = record.reason,
                                    style = MaterialTheme.typography.bodySmall,
                                    color = extended.textDis,
                                )
                            }
                        }
                    }
                }

                Spacer(Modifier.height(NovelSpacing.s3))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    TextButton(onClick = onDismiss) { Text("关闭") }
                    // Clicking tip does not close this dialog; whether it is replaced by the
                    // tip-entry dialog is up to the caller.
                    TextButton(onClick = onTipClick) { Text("打赏") }
                }
            }
        }
    }
}

/**
 * Collects a deletion reason and hands the final trimmed string to onConfirm. The submitting flag
 * from the caller disables confirm while a request is in flight.
 */
@Composable
internal fun CommentDeleteDialog(
    submitting: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (reason: String) -> Unit,
) {
    val reasonOptions = listOf("广告 / 垃圾信息", "与版规不符", "内容违规", "辱骂或引战")
    // Selection and custom text are remembered without keys, so they persist across recompositions
    // while the dialog stays composed and reset only when it leaves composition.
    val selected = remember { mutableStateOf<String?>(null) }
    val customText = remember { mutableStateOf("") }

    // A non-blank custom reason takes precedence over the selected preset.
    val mergedReason = customText.value.trim().ifBlank { selected.value.orEmpty() }

    // Confirm is enabled only for a non-blank merged reason and not while submitting, and onClick
    // repeats the blank check. Examples: preset "内容违规" with custom "  " gives "内容违规"; custom " 灌水
    // " with any preset gives "灌水"; no preset and blank text leaves the button disabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { if (mergedReason.isNotBlank()) onConfirm(mergedReason) },
                enabled = mergedReason.isNotBlank() && !submitting,
            ) { Text("删除") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("取消") }
        },
        title = { Text("删除书评") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2)) {
                Text(
                    text = "被删除的内容会进回收站，站长可在后台恢复。",
                    style = MaterialTheme.typography.bodySmall,
                    color = NovelTheme.extended.textLow,
                )
                reasonOptions.forEach { option ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Picking a preset clears the custom text, because any non-blank
                                // custom text would otherwise override the choice in mergedReason.
                                selected.value = option
                                customText.value = ""
                            }
                            .padding(vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The marker is filled only when this option is selected and the custom
                        // text is blank, matching the merge rule. Typing custom text visually
                        // deselects the preset without clearing it. Emptying the text again brings
                        // the preset back.
                        Text(
                            text = if (selected.value == option && customText.value.isBlank()) "●" else "○",
                            style = MaterialTheme.typography.bodyMedium,
                            color = if (selected.value == option && customText.value.isBlank()) MaterialTheme.colorScheme.primary else NovelTheme.extended.textLow,
                        )
                        Spacer(Modifier.width(NovelSpacing.s2))
                        Text(text = option, style = MaterialTheme.typography.bodyMedium)
                    }
                }
                OutlinedTextField(
                    value = customText.value,
                    onValueChange = { raw -> customText.value = raw.take(MODERATION_REASON_MAX) },
                    label = { Text("自定义原因") },
                    maxLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
    )
}

// Labels of another revision of these dialogs; nothing calls them.
@Composable private fun pointsAmountLabel() = Text("积分数量")
@Composable private fun RowScope.confirmTipButtonLabel() = Text("确认打赏")

@Composable private fun RowScope.tipButtonLabel() = Text("我要打赏")

@Composable private fun deleteCommentLabel() = Text("删除这条内容")

@Composable private fun orFillReasonLabel() = Text("或填写理由")
