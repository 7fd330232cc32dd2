/*
 * Two dialogs for tipping a post or one of its floors, both keyed on a TipScope. TipDialog fetches
 * a tip preview whenever the amount changes, shows the balance before and after and whether the
 * tip is allowed, and submits through submitTip. After a success it swaps the form for a success
 * view whose done button passes the message to onResult. TipDetailDialog loads the first page of
 * tip records for the same scope and offers a button that hands over to tipping. With no
 * repository, both show a message instead of loading.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.PostWriteRepository
import com.valterix.novel.core.data.TipPageResult
import com.valterix.novel.core.network.TipPreviewDto
import com.valterix.novel.core.ui.components.PrimaryButton
import com.valterix.novel.core.ui.components.SecondaryButton
import com.valterix.novel.core.ui.theme.NovelExtendedColors
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import com.valterix.novel.core.ui.util.formatIsoMinute
import kotlinx.coroutines.launch

/**
 * Preset amounts offered as buttons; the dialog opens at 10, which is one of them.
 */
private val TIP_PRESETS: List<Int> = listOf(5, 10, 20, 50, 100)
private const val TIP_REASON_MAX = 20

/**
 * 打赏弹窗。
 *
 * 流程：
 * 1. 打开后及金额变化时调用 `tipPreview(postId, amount, replyId)` 刷新资格
 * 2. 预设 5/10/20/50/100 五挡快速打赏
 * 3. 理由可选，限 20 字
 * 4. 提交成功后显示“打赏成功”态
 */
@Composable
fun TipDialog(
    postId: String,
    scope: TipScope,
    repository: PostWriteRepository?,
    onDismiss: () -> Unit,
    onResult: (message: String) -> Unit = {},
) {
    // Each field is remembered per TipScope, so opening the dialog for another post or floor
    // starts fresh. The MutableState holders are kept beside the delegated vars so submitTip can
    // read and write them from its coroutine.
    val amountState = remember(scope) { mutableIntStateOf(10) }
    var amount by amountState
    val reasonState = remember(scope) { mutableStateOf("") }
    var reason by reasonState
    var preview by remember(scope) { mutableStateOf<TipPreviewDto?>(null) }
    var loading by remember(scope) { mutableStateOf(true) }
    val submittingState = remember(scope) { mutableStateOf(false) }
    var submitting by submittingState
    val errorState = remember(scope) { mutableStateOf<String?>(null) }
    var error by errorState
    val successState = remember(scope) { mutableStateOf<String?>(null) }
    var success by successState
    val coroutineScope = rememberCoroutineScope()

    // Reruns on each amount change. Tapping 50 sets loading and calls tipPreview(postId, 50,
    // replyId), and a tap during a running preview cancels it and starts a new one.
    LaunchedEffect(postId, scope.replyId, amount, repository) {
        // With no repository the dialog shows an error, and because preview stays null, the
        // confirm button stays disabled.
        if (repository == null) {
            loading = false
            error = "当前数据源不支持打赏"
            return@LaunchedEffect
        }
        loading = true
        error = null
        when (val result = repository.tipPreview(postId, amount, scope.replyId)) {
            is ApiResult.Success -> {
                preview = result.data
                loading = false
            }
            is ApiResult.Failure -> {
                // A failed preview clears the old one, so confirm cannot run on a stale
                // eligibility result.
                preview = null
                error = result.error.message
                loading = false
            }
        }
    }

    // Back presses and outside taps are ignored while a tip is submitting.
    Dialog(onDismissRequest = { if (!submitting) onDismiss() }) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp,
        ) {
            Column(modifier = Modifier.padding(NovelSpacing.s5)) {
                // Title precedence: success first, then a floor (its floorNo or a generic label),
                // then the post.
                Text(
                    text = if (success != null) "打赏成功"
                    else if (scope.isFloor) "打赏 ${scope.floorNo ?: "该楼层"}"
                    else "打赏这篇帖子",
                    style = MaterialTheme.typography.titleMedium,
                )
                Spacer(modifier = Modifier.height(NovelSpacing.s2))
                val currentSuccess = success
                // Once submitTip sets a success message, the form is replaced by that message and
                // a done button.
                if (currentSuccess != null) {
                    Text(
                        text = currentSuccess,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(modifier = Modifier.height(NovelSpacing.s4))
                    // onResult runs before onDismiss, so the caller gets the message before the
                    // dialog is removed.
                    PrimaryButton(
                        text = "完成",
                        onClick = {
                            onResult(currentSuccess)
                            onDismiss()
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                } else {
                    Text(
                        text = if (scope.isFloor) "打赏的积分会给到该楼层的作者，同时消耗你自己的积分余额。"
                        else "打赏的积分会给到楼主，同时消耗你自己的积分余额。",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Spacer(modifier = Modifier.height(NovelSpacing.s4))

                    Row(
                        horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                    ) {
                        // The selected preset's button is disabled, which marks it as chosen; all
                        // presets are disabled while submitting.
                        TIP_PRESETS.forEach { preset ->
                            SecondaryButton(
                                text = preset.toString(),
                                onClick = { amount = preset },
                                enabled = amount != preset && !submitting,
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(NovelSpacing.s3))
                    Text(text = "本次打赏：$amount 积分", style = MaterialTheme.typography.titleSmall)
                    Spacer(modifier = Modifier.height(NovelSpacing.s3))
                    // Edits past 20 characters are dropped whole, and the field is locked while
                    // submitting.
                    OutlinedTextField(
                        value = reason,
                        onValueChange = {
                            if (it.length <= TIP_REASON_MAX) reason = it
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !submitting,
                        label = { Text(text = "打赏理由（可选）") },
                        placeholder = { Text(text = "说点什么吧") },
                        supportingText = {
                            Text(text = "${reason.length} / $TIP_REASON_MAX")
                        },
                        singleLine = true,
                    )
                    Spacer(modifier = Modifier.height(NovelSpacing.s3))
                    // Status precedence: the checking spinner first, then the error, then the
                    // preview's balances and eligibility.
                    when {
                        loading -> Row(
                            horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            CircularProgressIndicator(modifier = Modifier.size(16.dp))
                            Text(text = "正在核对资格…", style = MaterialTheme.typography.bodySmall)
                        }
                        error != null -> Text(
                            text = error ?: "",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        preview != null -> {
                            val shown = preview!!
                            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                Text(
                                    text = "我的余额：${shown.senderBalance} 积分",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                                // The retain note appears only when minRetain is above 0; for
                                // example, 100 adds （需保留 100）.
                                Text(
                                    text = "打赏后余额：${shown.senderBalanceAfter} 积分" +
                                        if (shown.minRetain > 0) "（需保留 ${shown.minRetain}）" else "",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                                // An ineligible preview shows its own reason, or a generic one
                                // when the reason is missing.
                                if (shown.eligible) {
                                    Text(
                                        text = "资格校验通过，可以打赏",
                                        color = MaterialTheme.colorScheme.primary,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                } else {
                                    Text(
                                        text = shown.ineligibleReason ?: "当前不满足打赏条件",
                                        color = MaterialTheme.colorScheme.error,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                        }
                    }
                    Spacer(modifier = Modifier.height(NovelSpacing.s4))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
                    ) {
                        SecondaryButton(
                            text = "取消",
                            onClick = onDismiss,
                            modifier = Modifier.weight(1f),
                            enabled = !submitting,
                        )
                        // Confirm needs an eligible preview and no submission in flight.
                        PrimaryButton(
                            text = if (submitting) "提交中…" else "确认打赏",
                            onClick = {
                                if (repository == null) return@PrimaryButton
                                submitting = true
                                error = null
                                coroutineScope.launch {
                                    // Presets and the reason field are disabled while submitting,
                                    // so amount and reason cannot change before this read. On
                                    // success the form is replaced by the success view; on failure
                                    // the buttons are re-enabled and the preview allows a retry.
                                    submitTip(repository, postId, scope, amountState, reasonState, successState, submittingState, errorState)
                                }
                            },
                            modifier = Modifier.weight(1f),
                            enabled = !submitting && preview?.eligible == true,
                        )
                    }
                }
            }
        }
    }
}

/**
 * 打赏明细弹窗。
 *
 * 拉取首页 `tipRecords(postId, replyId, pageSize = 20)`。
 */
@Composable
fun TipDetailDialog(
    postId: String,
    scope: TipScope,
    repository: PostWriteRepository?,
    onDismiss: () -> Unit,
    onTipClick: () -> Unit,
) {
    val colors: NovelExtendedColors = NovelTheme.extended
    // Keyed on scope, like TipDialog's state.
    var loading by remember(scope) { mutableStateOf(true) }
    var error by remember(scope) { mutableStateOf<String?>(null) }
    var page by remember(scope) { mutableStateOf<TipPageResult?>(null) }

    // Reruns for another post, reply or repository; a missing repository shows an error instead of
    // loading.
    LaunchedEffect(postId, scope.replyId, repository) {
        if (repository == null) {
            loading = false
            error = "当前数据源不支持打赏明细"
            return@LaunchedEffect
        }
        loading = true
        error = null
        // Only the first page is fetched (cursor = null) with at most 20 records. No further pages
        // are requested here.
        when (val result = repository.tipRecords(postId, scope.replyId, cursor = null, pageSize = 20)) {
            is ApiResult.Success -> {
                page = result.data
                loading = false
            }
            is ApiResult.Failure -> {
                // A failure keeps whatever page was loaded before, but the error branch hides it.
                error = result.error.message
                loading = false
            }
        }
    }

    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large,
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp,
        ) {
            Column(modifier = Modifier.padding(NovelSpacing.s5)) {
                Text(text = scope.title, style = MaterialTheme.typography.titleMedium)
                Spacer(modifier = Modifier.height(NovelSpacing.s2))
                Text(
                    text = "打赏明细",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(modifier = Modifier.height(NovelSpacing.s3))
                Divider(color = colors.divider)
                Spacer(modifier = Modifier.height(NovelSpacing.s3))
                // Order of display: loading first, then the error, then the page. A null page
                // shows zero received and no records.
                when {
                    loading -> Row(
                        horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(16.dp))
                        Text(text = "正在加载打赏明细…", style = MaterialTheme.typography.bodySmall)
                    }
                    error != null -> Text(
                        text = "打赏明细加载失败：$error",
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    else -> {
                        val result = page
                        val items = result?.items ?: emptyList()
                        // The count is the number of records on this page, at most 20, while the
                        // total comes from the page's totalReceived.
                        Text(
                            text = "累计收到 ${result?.totalReceived ?: 0} 积分 · ${items.size} 笔",
                            color = MaterialTheme.colorScheme.primary,
                            style = MaterialTheme.typography.titleSmall,
                        )
                        Spacer(modifier = Modifier.height(NovelSpacing.s2))
                        if (items.isEmpty()) {
                            Text(
                                text = "还没有人打赏",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        } else {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .heightIn(max = 320.dp)
                                    .verticalScroll(rememberScrollState()),
                                verticalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
                            ) {
                                items.forEach { record ->
                                    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                        Row(
                                            modifier = Modifier.fillMaxWidth(),
                                            horizontalArrangement = Arrangement.SpaceBetween,
                                            verticalAlignment = Alignment.CenterVertically,
                                        ) {
                                            // A record without a sender name shows as anonymous.
                                            Text(
                                                text = record.senderName ?: "匿名用户",
                                                modifier = Modifier.weight(1f),
                                                color = colors.textHi,
                                                style = MaterialTheme.typography.bodyMedium,
                                            )
                                            Text(
                                                text = "+${record.amount}",
                                                color = MaterialTheme.colorScheme.primary,
                                                style = MaterialTheme.typography.bodyMedium.asNumStyle(),
                                            )
                                        }
                                        /**
                                         * The reason line appears only for tips that gave one.
                                         */
                                        record.reason?.let {
                                            Text(
                                                text = it,
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                style = MaterialTheme.typography.bodySmall,
                                            )
                                        }
                                        Text(
                                            text = formatIsoMinute(record.createdAt),
                                            color = colors.textLow,
                                            style = MaterialTheme.typography.bodySmall.asNumStyle(),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.height(NovelSpacing.s4))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
                ) {
                    SecondaryButton(
                        text = "关闭",
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f),
                    )
                    // onTipClick is left to the caller; on the post screen it closes this dialog
                    // and opens TipDialog with the same scope.
                    PrimaryButton(
                        text = "我要打赏",
                        onClick = onTipClick,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        }
    }
}

@Composable private fun tipReasonOptionalLabel() = Text("打赏理由（选填）")
@Composable private fun tipReasonLimitHint() = Text("说点什么…最多 20 字")
