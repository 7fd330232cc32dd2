/*
 * Shows a two-page ledger screen: a row of tab chips sits above a horizontal pager, and the pager
 * state alone decides which page is selected. Tapping a chip animates the pager, and each chip's
 * colors follow the pager's current page. Each page loads one page of up to 50 entries from the
 * account repository through produceState and passes the result to a shared paged list panel,
 * which renders one row per entry. Retrying bumps a local counter that is a produceState key, and
 * that restarts the load. Points entries carry reason codes that are mapped to display labels.
 */
package com.valterix.novel.feature.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.network.LedgerEntryDto
import com.valterix.novel.core.network.PageDto
import com.valterix.novel.core.network.TicketLedgerEntryDto
import com.valterix.novel.core.ui.components.PagedListPanel
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.util.formatIsoMinute
import kotlinx.coroutines.launch

/** 流水明细 — 积分流水 / 票记录两个页签。 */
@Composable
fun PointsLedgerScreen(
    accountRepository: AccountRepository,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Tabs come from the enum entries, so the page count and the ordinal-based page indexes stay
    // in step. Adding a constant adds a page, and the when below must then handle it.
    val tabs = LedgerTab.entries
    val pagerState = rememberPagerState(pageCount = { tabs.size })
    // A coroutine scope is needed because animateScrollToPage suspends, and click handlers are not
    // coroutines.
    val scope = rememberCoroutineScope()

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = { ScreenBar(title = "流水明细", onBack = onBack) },
    ) { inner ->
        Column(modifier = Modifier
            .fillMaxSize()
            .padding(inner)) {
            // 页签 tab bar(community-primary)。
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.background,
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
                    horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                ) {
                    tabs.forEach { tab ->
                        val selected = pagerState.currentPage == tab.ordinal
                        Surface(
                            modifier = Modifier
                                .weight(1f)
                                .clickable { scope.launch { pagerState.animateScrollToPage(tab.ordinal) } },
                            shape = RoundedCornerShape(10.dp),
                            color = if (selected) NovelTheme.community.main
                            else NovelTheme.extended.bgSurface3,
                        ) {
                            Box(modifier = Modifier.padding(vertical = NovelSpacing.s2),
                                contentAlignment = Alignment.Center) {
                                Text(
                                    text = tab.label,
                                    color = if (selected) NovelTheme.community.on else NovelTheme.extended.textMid,
                                    style = MaterialTheme.typography.titleSmall.copy(
                                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                    ),
                                )
                            }
                        }
                    }
                }
            }

            // Each page index maps back to its tab through tabs[page], which holds because entries
            // are listed in ordinal order.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
            ) { page ->
                when (tabs[page]) {
                    LedgerTab.POINTS -> PointsTab(accountRepository)
                    LedgerTab.TICKETS -> TicketsTab(accountRepository)
                }
            }
        }
    }
}

@Composable
private fun PointsTab(repository: AccountRepository) {
    // Incrementing this counter changes a produceState key, which cancels any running producer and
    // starts a new load.
    var reloadKey by remember { mutableIntStateOf(0) }
    // A null initial value means nothing has arrived yet. On a reload the old result stays in
    // state until the new call returns, because produceState does not reset the value when a key
    // changes. A new repository instance also triggers a reload.
    val state by produceState<ApiResult<PageDto<LedgerEntryDto>>?>(null, repository, reloadKey) {
        value = repository.pointsLedger(pageSize = 50)
    }
    PagedListPanel(
        state = state,
        contentPadding = PaddingValues(0.dp),
        onRetry = { reloadKey++ },
        emptyMessage = "还没有积分记录",
        emptyHint = "签到、发帖、收到打赏都会产生流水",
        key = { it.ledgerId },
    ) { entry ->
        LedgerRow(entry)
    }
}

@Composable
private fun TicketsTab(repository: AccountRepository) {
    var reloadKey by remember { mutableIntStateOf(0) }
    val state by produceState<ApiResult<PageDto<TicketLedgerEntryDto>>?>(null, repository, reloadKey) {
        // The ticket ledger uses the same page size of 50, passed positionally.
        value = repository.ticketLedger(50)
    }
    PagedListPanel(
        state = state,
        contentPadding = PaddingValues(0.dp),
        onRetry = { reloadKey++ },
        emptyMessage = "还没有票的记录",
        emptyHint = "签到会发放当日推荐票，投票后也会记在这里",
        key = { "${it.at}|${it.title}|${it.amount}" },
    ) { entry ->
        TicketLedgerRow(entry)
    }
}

@Composable
private fun LedgerRow(entry: LedgerEntryDto) {
    // The available change wins unless it is zero; otherwise the pending change is shown. For
    // example, available 0 and pending 5 shows +5, while available -3 and pending 5 shows -3. If
    // both are zero the result is 0.
    val delta = if (entry.availableDelta != 0) entry.availableDelta else entry.pendingDelta
    // Zero counts as positive, so an entry with no change renders as "+0" in the primary color.
    val positive = delta >= 0
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(NovelSpacing.s1),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = reasonLabel(entry.reason),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = if (positive) "+$delta" else "$delta",
                color = if (positive) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "余额 ${entry.balanceAfter}",
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = formatIsoMinute(entry.createdAt ?: entry.businessDate, true),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A note is rendered only when it is non-null and has non-whitespace text, so empty notes
        // add no extra line.
        entry.note?.takeIf { it.isNotBlank() }?.let {
            Text(
                text = it,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun TicketLedgerRow(entry: TicketLedgerEntryDto) {
    // This uses the same sign rule as points rows: an amount of zero shows as "+0".
    val positive = entry.amount >= 0
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(NovelSpacing.s1),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = entry.title.ifBlank { "票变动" },
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = if (positive) "+${entry.amount}" else "${entry.amount}",
                color = if (positive) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = entry.detail ?: "",
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                text = formatIsoMinute(entry.at, true),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Translates server reason codes into display labels. An unknown code is shown raw, so a new
 * server code appears unchanged rather than failing.
 */
private fun reasonLabel(reason: String?): String = when (reason) {
    "CHECKIN" -> "每日签到"
    "POST_REWARD" -> "发帖奖励"
    "REPLY_REWARD" -> "回复奖励"
    "ESSENCE_REWARD" -> "帖子加精奖励"
    "LIKE_RECEIVED" -> "被点赞奖励"
    "TIP_IN" -> "收到打赏"
    "TIP_OUT" -> "打赏支出"
    "TIP_REVERSE_IN" -> "打赏冲正（收入）"
    "TIP_REVERSE_OUT" -> "打赏冲正（支出）"
    "TICKET_VOTE" -> "投票奖励"
    "FIRST_CHECKIN" -> "首次签到"
    "LIKE_GIVEN" -> "点赞奖励"
    "BOOK_ADD" -> "收录书籍奖励"
    "BOOK_REVIEW" -> "书评奖励"
    "BOOK_REVIEW_REVOKE" -> "书评奖励冲销"
    "REPLY_REVOKE" -> "回复奖励冲销"
    "POST_REVOKE" -> "发帖奖励冲销"
    "ESSENCE_REVOKE" -> "取消加精冲销"
    "ADMIN_REWARD" -> "管理奖励"
    "ADJUSTMENT" -> "积分调整"
    // Only null and the exact empty string get the generic label. A whitespace-only reason falls
    // through to else and is shown as is.
    null, "" -> "积分变动"
    else -> reason
}

/** The two pages of the ledger, in pager order. */
enum class LedgerTab(val label: String) {
    /**
     * Declaration order here sets the pager's page order and the ordinal used for chip selection.
     */
    POINTS("积分流水"),
    TICKETS("票记录"),
}
