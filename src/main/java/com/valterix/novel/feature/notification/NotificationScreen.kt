/*
 * Shows the latest notifications in one tab per category, lets the user refresh them or mark them
 * all read, and routes each row to the content it is about. NotificationHomeScreen loads a single
 * list of up to 50 notifications, keyed on a reload counter. Each pager page filters that list
 * through NotificationCategory.accepts, so all tabs share one fetch. Rows are drawn by
 * NotificationItemContent, which receives the repository, the reload counter and the dialog state.
 * A report-result notification is shown in an AlertDialog that can run a stored jump.
 * MessageRowItem draws one row, bold with a dot while unread.
 */
package com.valterix.novel.feature.notification

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.NotificationRepository
import com.valterix.novel.core.data.map
import com.valterix.novel.core.data.model.AppNotification
import com.valterix.novel.core.ui.components.AppTopBar
import com.valterix.novel.core.ui.components.CenterToast
import com.valterix.novel.core.ui.components.ErrorView
import com.valterix.novel.core.ui.components.LoadingView
import com.valterix.novel.core.ui.components.NovelTabRow
import com.valterix.novel.core.ui.components.UserAvatar
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.util.formatRelativeDay
import kotlinx.coroutines.launch

/** The notification tabs; every notification shows under ALL and under its own kind. */
private enum class NotificationCategory(val label: String) {
    /**
     * Declaration order sets the tab order and the pager page index, because the screen indexes
     * entries by page.
     */
    ALL("全部"),
    REPLY("回复"),
    INTERACTION("点赞打赏"),
    SYSTEM("系统");

    /**
     * ALL matches every row. SYSTEM is whatever is not REPLY, LIKE or TIP, so each row lands in
     * ALL and in exactly one other tab. For example, a row typed "LIKE" shows under ALL and
     * INTERACTION, and any type string not listed shows under SYSTEM.
     */
    fun accepts(row: AppNotification): Boolean = when (this) {
        ALL -> true
        REPLY -> row.type == "REPLY"
        INTERACTION -> row.type == "LIKE" || row.type == "TIP"
        SYSTEM -> row.type != "REPLY" && row.type != "LIKE" && row.type != "TIP"
    }
}

/**
 * 消息页：按类别分页列出最近 50 条通知。点一行标为已读并跳到对应帖子或书评；举报处理结果先弹窗。
 * 「全部已读」成功后调用 [onMarkAllRead]，单条已读后调用 [onUnreadChanged]，供外部刷新未读数。
 */
@Composable
fun NotificationHomeScreen(
    notificationRepository: NotificationRepository,
    onOpenPost: (postId: String, focusReplyId: String?, focusFloorNo: Int) -> Unit,
    onOpenBookComment: (bookId: String, commentId: String) -> Unit,
    onMarkAllRead: () -> Unit,
    onUnreadChanged: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Jobs launched from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Null means the first load has not finished and shows the full-screen spinner. A refresh or
    // reload replaces the value rather than clearing it.
    val result = remember { mutableStateOf<ApiResult<List<AppNotification>>?>(null) }
    // Text for the centered toast at the bottom of the Box. Setting it to null hides the toast.
    val hint = remember { mutableStateOf<String?>(null) }
    // Both flags are set true before the coroutine launches, so the button disables on the same
    // tap and a double tap cannot start two requests.
    val refreshing = remember { mutableStateOf(false) }
    val markingAll = remember { mutableStateOf(false) }
    // Incrementing this restarts the LaunchedEffect below, which refetches the list. The error
    // view and the mark-all helper both use it.
    val reloadKey = remember { mutableIntStateOf(0) }
    val dispositionDialog = remember { mutableStateOf<AppNotification?>(null) }
    val dispositionJump = remember { mutableStateOf<(() -> Unit)?>(null) }
    // The first page is fetched with a null cursor and a limit of 50. Only its items are kept, so
    // no further pages are loaded here.
    LaunchedEffect(reloadKey.intValue) {
        result.value = notificationRepository.getNotifications(null, 50).map { it.items }
    }
    val categories = NotificationCategory.entries
    // The page count equals the number of categories, so page n shows categories[n].
    val pagerState = rememberPagerState { categories.size }
    // This is false while loading or after a failure, which keeps "mark all read" disabled. It
    // looks only at the loaded notifications.
    val hasUnread = (result.value as? ApiResult.Success)?.data?.any { it.readAt == null } == true

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            AppTopBar(
                title = "消息",
                actions = {
                    TextButton(
                        onClick = {
                            refreshing.value = true
                            scope.launch { refreshNotifications(notificationRepository, result, hint, refreshing) }
                        },
                        enabled = !refreshing.value,
                    ) { Text("刷新") }
                    TextButton(
                        onClick = {
                            markingAll.value = true
                            scope.launch {
                                // The helper is given the reload counter and the busy flag along
                                // with the callback and toast state.
                                markAllReadAndRefresh(notificationRepository, onMarkAllRead, hint, reloadKey, markingAll)
                            }
                        },
                        enabled = hasUnread && !markingAll.value,
                    ) { Text("全部已读") }
                },
            )
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            Column(modifier = Modifier.fillMaxSize()) {
                // position adds the swipe offset to the current page, so the indicator tracks a
                // drag. Tapping a tab animates the pager there.
                NovelTabRow(
                    tabs = categories.map { it.label },
                    selectedIndex = pagerState.currentPage,
                    onTabSelected = { index -> scope.launch { animatePagerToIndex(pagerState, index) } },
                    position = { pagerState.currentPage + pagerState.currentPageOffsetFraction },
                    applyStatusBarPadding = false,
                )
                // Every page shares this one result. A failure replaces the whole pager with a
                // retry that bumps reloadKey.
                when (val current = result.value) {
                    null -> LoadingView(modifier = Modifier.fillMaxSize())
                    is ApiResult.Failure -> ErrorView(
                        message = current.error.message,
                        onRetry = { reloadKey.intValue++ },
                        modifier = Modifier.fillMaxSize(),
                    )
                    is ApiResult.Success -> HorizontalPager(
                        state = pagerState,
                        modifier = Modifier.fillMaxSize(),
                    ) { page ->
                        val rows = current.data.filter { categories[page].accepts(it) }
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            // When the filter leaves nothing, one placeholder item is shown
                            // instead of an empty list.
                            if (rows.isEmpty()) {
                                // Empty-state row shown when the selected category has no messages.
                                item {
                                    Box(
                                        Modifier
                                            .fillMaxWidth()
                                            .fillParentMaxSize()
                                            .padding(NovelSpacing.s6),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        // fillParentMaxSize makes the box cover the list's viewport, so this text centers
                                        // in the visible area instead of sitting at the top.
                                        Text(
                                            "这一类还没有消息",
                                            style = MaterialTheme.typography.bodyMedium,
                                            color = NovelTheme.extended.textLow,
                                        )
                                    }
                                }
                            }
                            // Keys are notification ids, so a row keeps its identity across tabs.
                            // The whole filtered list is passed with an index, not a single row.
                            items(rows.size, key = { rows[it].notificationId }) { index ->
                                NotificationItemContent(
                                    items = rows,
                                    index = index,
                                    scope = scope,
                                    notificationRepository = notificationRepository,
                                    onUnreadChanged = onUnreadChanged,
                                    reloadKey = reloadKey,
                                    onOpenBookComments = onOpenBookComment,
                                    onOpenPost = onOpenPost,
                                    dispositionDialog = dispositionDialog,
                                    dispositionJump = dispositionJump,
                                )
                            }
                        }
                    }
                }
            }
            // Placed last in the Box, so the toast draws above the tabs and the list.
            CenterToast(text = hint.value, onDismiss = { hint.value = null })
        }
    }

    // Shown while dispositionDialog is non-null. That state is handed to every row together with
    // dispositionJump.
    dispositionDialog.value?.let { row ->
        val close = {
            dispositionDialog.value = null
            dispositionJump.value = null
        }
        // Only a report whose content can still be opened offers the jump.
        val hasTarget = notificationCommentTarget(row) != null || notificationPostTarget(row) != null
        // The body joins the title and content lines, skipping nulls. If both are null, the body
        // is empty.
        AlertDialog(
            onDismissRequest = close,
            title = { Text("举报处理结果") },
            text = { Text(listOfNotNull(row.title, row.content).joinToString("\n")) },
            confirmButton = {
                if (hasTarget) {
                    // The jump is read before close runs, because close clears dispositionJump and
                    // a later read would get null.
                    TextButton(onClick = {
                        val jump = dispositionJump.value
                        close()
                        jump?.invoke()
                    }) { Text("查看被举报内容") }
                } else {
                    // Without a target, the acknowledge button becomes the only button and the
                    // dismiss slot is left out.
                    TextButton(onClick = close) { Text("知道了") }
                }
            },
            dismissButton = if (hasTarget) {
                { TextButton(onClick = close) { Text("知道了") } }
            } else {
                null
            },
        )
    }
}

/** One notification: who, what and when, bold with a dot while unread. */
@Composable
fun MessageRowItem(
    item: AppNotification,
    read: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val extended = NovelTheme.extended
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
        verticalAlignment = Alignment.Top,
    ) {
        // A row with no actor nickname shows a fixed fallback name on the avatar.
        UserAvatar(
            name = item.actorNickname ?: "系统",
            size = NovelDimens.avatarMd,
            avatarUrl = item.actorAvatarUrl,
        )
        Spacer(Modifier.width(NovelSpacing.s3))
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The title takes the remaining width and ellipsizes on one line, so the date on
                // the right is never pushed off.
                Text(
                    item.title ?: "新消息",
                    modifier = Modifier.weight(1f),
                    color = if (read) extended.textMid else extended.textHi,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = if (read) FontWeight.Normal else FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    formatRelativeDay(item.createdAt),
                    color = extended.textLow,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Null or blank content adds no line, so such rows show only the title line.
            item.content?.takeIf { it.isNotBlank() }?.let {
                Text(
                    it,
                    color = extended.textLow,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Unread rows get an extra spacer and an 8dp dot in the error color. Read rows end at the
        // text column.
        if (!read) {
            Spacer(Modifier.width(NovelSpacing.s2))
            Box(
                modifier = Modifier
                    .padding(top = NovelSpacing.s1)
                    .size(8.dp)
                    .background(MaterialTheme.colorScheme.error, CircleShape),
            )
        }
    }
}
