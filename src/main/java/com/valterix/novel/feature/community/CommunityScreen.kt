/*
 * Builds the community home around CommunityHomeViewModel's uiState: a collapsible header sits
 * over a filter tab row and a horizontal pager with one post list per PostListFilter. Loading runs
 * through effects keyed on the wire community id and on the refresh token. The caller's moderation
 * rights are fetched separately and gate the batch tools. Header collapse is shared state:
 * CollapseHeaderConnection receives the measured header height and the offset state, and the
 * header's custom layout reads that offset to shift and shrink it. Batch moderation is driven by
 * remembered MutableState holders: selection mode and the selected ids feed the bottom bar, a
 * queued action opens BatchDialog, and a stored result opens a summary that clears selection and
 * reloads.
 */
package com.valterix.novel.feature.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.data.ModerationRepository
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.data.model.BatchAction
import com.valterix.novel.core.data.model.BatchModerationResult
import com.valterix.novel.core.data.model.MyModeration
import com.valterix.novel.core.data.model.PostListFilter
import com.valterix.novel.core.data.model.PostSummary
import com.valterix.novel.core.data.remote.toWireCommunityId
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.ui.components.BatchModerationDialog
import com.valterix.novel.core.ui.components.EmptyView
import com.valterix.novel.core.ui.components.ErrorView
import com.valterix.novel.core.ui.components.LoadingView
import com.valterix.novel.core.ui.components.NovelTabRow
import com.valterix.novel.core.ui.components.SearchBarSlot
import com.valterix.novel.core.ui.state.PageState
import com.valterix.novel.core.ui.theme.LocalCommunityColor
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import com.valterix.novel.core.ui.theme.communityColorsFor
import com.valterix.novel.core.ui.util.sectionDescription
import com.valterix.novel.feature.onboarding.avatarChar
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * Tab captions for the filters. The when is exhaustive, so a new filter must get a label here
 * before it compiles.
 */
private fun PostListFilter.label(): String = when (this) {
    PostListFilter.LATEST -> "最新"
    PostListFilter.HOT -> "热门"
    PostListFilter.ESSENCE -> "精华"
}

/**
 * Batch action names, used both in the dialog title (after a prefix) and as its action button
 * text.
 */
private fun BatchAction.label(): String = when (this) {
    BatchAction.DELETE -> "删除"
    BatchAction.ESSENCE -> "加精"
    BatchAction.UNESSENCE -> "取消加精"
    BatchAction.MOVE -> "移帖"
}

/**
 * 社区首页：本版头部（可折叠）、帖子搜索、按 [PostListFilter] 分页的帖子列表，刷新 / 发帖按钮；
 * 版主可批量删除、加精、取消加精、移帖，并编辑本版资料。
 *
 * 打开帖子时先以「社区」调用 [onDetailEntrySelected]；[communityRefreshToken] 变化时重新加载。
 */
@Composable
fun CommunityHomeScreen(
    section: CommunitySection,
    viewModel: CommunityHomeViewModel,
    onDetailEntrySelected: (String) -> Unit,
    onOpenPost: (String) -> Unit,
    onCreatePost: () -> Unit,
    communityRefreshToken: Int,
    moderationRepository: ModerationRepository,
    onEditProfile: () -> Unit,
    onSwitchCommunity: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This wire id keys the initial load and the moderation fetch, so switching to another section
    // reloads the posts and refetches the rights.
    val communityId = section.toWireCommunityId()
    val state = viewModel.uiState
    val scope = rememberCoroutineScope()

    // Runs on first composition and again whenever the section maps to another wire id. A key
    // change cancels the previous effect coroutine.
    LaunchedEffect(communityId) { viewModel.load(communityId) }
    // The view model keeps the last applied token, so a bump made while this screen was away (the
    // post editor, the profile editor) reloads once on return.
    LaunchedEffect(communityRefreshToken) {
        // The stored token is set before refresh, so a rerun with the same token does nothing. On
        // first entry, a token equal to the stored one skips refresh and leaves the work to load.
        if (communityRefreshToken != viewModel.appliedRefreshToken) {
            viewModel.appliedRefreshToken = communityRefreshToken
            viewModel.refresh()
        }
    }
    // Starts as null and restarts when communityId changes, so the moderation buttons stay hidden
    // until a non-null result arrives.
    val moderation by produceState<MyModeration?>(null, communityId) {
        value = moderationRepository.myModeration(communityId).getOrNull()
    }
    // Comparing with true treats both a missing moderation record and a false flag as having no
    // rights.
    val canModerate = moderation?.canModerate == true

    val filters = PostListFilter.entries
    // Opens on the view model's current filter. Page index i always means filters[i], the same
    // order the tab row and the pager pages use.
    val pagerState = rememberPagerState(initialPage = filters.indexOf(state.filter)) { filters.size }
    // Fractional tab indicator position, seeded from the starting page. For example, it reads 0.5
    // while the pager is halfway between the first two tabs.
    val filterPosition = remember { mutableFloatStateOf(pagerState.currentPage.toFloat()) }
    // The fractional position follows the pager frame by frame while it moves, and settles on the page after.
    LaunchedEffect(pagerState.isScrollInProgress) {
        // The key turns true when a drag or an animated scroll starts, so trackFilterPosition runs
        // for that scroll. It is cancelled when the key turns false again.
        if (pagerState.isScrollInProgress) {
            trackFilterPosition(pagerState, filterPosition)
        } else {
            // Snapping to the integer page drops any fraction left over from the last tracked
            // frame.
            filterPosition.floatValue = pagerState.currentPage.toFloat()
        }
    }
    // Runs for the initial page and each time currentPage changes, so the view model always learns
    // which filter is showing.
    LaunchedEffect(pagerState.currentPage) { notifyFilterChanged(viewModel, filters, pagerState) }
    // One list state per filter, created in the same order on every composition. This lets each
    // tab keep its own scroll position while the pager swaps pages. The number of filters must
    // stay constant for these remember calls to line up.
    val listStates = filters.map { rememberLazyListState() }

    // Shared holder: the header's layout writes heightPx into it, and the same instance is passed
    // to headerConnection.
    val headerMetrics = remember { HeaderMetrics() }
    // Header shift in pixels. It is 0 when the header is fully shown and below 0 as it collapses,
    // and the header layout places its content at this offset.
    val headerOffset = remember { mutableFloatStateOf(0f) }
    // Remembered with no keys, which holds because the metrics and offset it receives are
    // remembered too and are never replaced.
    val headerConnection = remember { CollapseHeaderConnection(headerMetrics, headerOffset) }
    // Keyed on viewModel, so the handler is rebuilt if a different view model instance is passed
    // in.
    val onKeywordChanged = remember(viewModel) { KeywordChangedHandler(viewModel) }

    var selectionMode by remember { mutableStateOf(false) }
    // These are kept as MutableState objects rather than delegated vars, so the same holders can
    // be handed to BatchDialog and written from there.
    val selectedPostIds = remember { mutableStateOf(emptyList<String>()) }
    val batchSubmitting = remember { mutableStateOf(false) }
    val pendingBatchAction = remember { mutableStateOf<BatchAction?>(null) }
    val batchResult = remember { mutableStateOf<BatchModerationResult?>(null) }
    val batchError = remember { mutableStateOf<String?>(null) }
    var showEssenceChoice by remember { mutableStateOf(false) }
    // Remembered with no keys, because it only touches the selectedPostIds holder, which never
    // changes. One lambda therefore stays valid, and the row handlers keyed on it are not rebuilt.
    val onToggleSelect: (String) -> Unit = remember {
        { postId: String ->
            val current = selectedPostIds.value
            // Toggles membership and assigns a new list so the state write is observed. Ids stay
            // unique because a present id is removed rather than added again, e.g. toggling "a" on
            // [a, b] yields [b].
            selectedPostIds.value = if (postId in current) current - postId else current + postId
        }
    }
    // Keyed on both callbacks, so the pager pages always receive the caller's latest onOpenPost.
    val openPost: (String) -> Unit = remember(onDetailEntrySelected, onOpenPost) {
        { postId: String ->
            onDetailEntrySelected("社区")
            onOpenPost(postId)
        }
    }
    // Leaving selection mode always clears the selection too, so the next batch manage starts with
    // nothing selected.
    val exitSelection = {
        selectionMode = false
        selectedPostIds.value = emptyList()
    }

    // Everything below, dialogs included, sees this section's colours through LocalCommunityColor.
    CompositionLocalProvider(LocalCommunityColor provides communityColorsFor(section)) {
        Scaffold(
            modifier = modifier.fillMaxSize(),
            floatingActionButton = {
                if (!selectionMode) {
                    // The floating buttons are left out entirely in selection mode, when the batch
                    // bar takes the bottom of the screen.
                    Column(
                        horizontalAlignment = Alignment.End,
                        verticalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
                    ) {
                        // refresh is called at once, while the scroll and the header reset run in
                        // a coroutine, so the reload does not wait for the scroll to finish.
                        SmallFloatingActionButton(
                            onClick = {
                                scope.launch {
                                    // Only the visible filter's list is scrolled; the other tabs
                                    // keep their positions.
                                    scrollPostListToTop(listStates[pagerState.currentPage])
                                    // Reopens the header fully once the list is back at the top.
                                    headerOffset.floatValue = 0f
                                }
                                viewModel.refresh()
                            },
                        ) {
                            Icon(Icons.Filled.Refresh, "刷新并回到顶部", Modifier.size(NovelDimens.iconFabCompact))
                        }
                        // Uses the community's own main colour. Creating the post is left entirely
                        // to the caller.
                        FloatingActionButton(
                            onClick = onCreatePost,
                            containerColor = NovelTheme.community.main,
                            contentColor = NovelTheme.community.on,
                        ) {
                            Icon(Icons.Filled.Add, "发帖", Modifier.size(NovelDimens.iconFabCompact))
                        }
                    }
                }
            },
            bottomBar = {
                if (selectionMode) {
                    // Each button only records intent: delete and move set pendingBatchAction,
                    // which opens BatchDialog, while essence first asks whether to add or remove
                    // essence.
                    BatchActionBar(
                        selectedCount = selectedPostIds.value.size,
                        onCancel = exitSelection,
                        onDelete = { pendingBatchAction.value = BatchAction.DELETE },
                        onEssence = { showEssenceChoice = true },
                        onMove = { pendingBatchAction.value = BatchAction.MOVE },
                    )
                }
            },
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .nestedScroll(headerConnection),
            ) {
                // The header is laid out at its full height and shifted up by the collapsed part,
                // so the list below grows as the header folds away.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clipToBounds()
                        .layout { measurable, constraints ->
                            val placeable = measurable.measure(constraints.copy(maxHeight = Constraints.Infinity))
                            // Records the full, unclipped height on every layout pass, so the
                            // collapse connection always works with the current header height.
                            headerMetrics.heightPx = placeable.height.toFloat()
                            // The offset state is read inside the layout block, so an offset
                            // change re-runs only layout, not composition of the header.
                            val offset = headerOffset.floatValue.roundToInt()
                            // The box takes only the visible remainder. A 200 px header at offset
                            // -80 reports 120 px and is placed at y = -80, with clipToBounds
                            // hiding the top part. coerceAtLeast(0) keeps the height from going
                            // negative.
                            layout(placeable.width, (placeable.height + offset).coerceAtLeast(0)) {
                                placeable.place(0, offset)
                            }
                        },
                ) {
                    CommunityHeader(
                        section = section,
                        state = state,
                        canModerate = canModerate,
                        selectionMode = selectionMode,
                        onEditProfile = onEditProfile,
                        onSwitchCommunity = onSwitchCommunity,
                        onBatchManage = { selectionMode = true },
                        onKeywordChanged = onKeywordChanged,
                    )
                }
                // The indicator reads the fractional position through a lambda so it can follow
                // every frame. A tapped tab moves the pager through scrollToPageAt, and the
                // position then tracks that scroll.
                NovelTabRow(
                    tabs = filters.map { it.label() },
                    selectedIndex = pagerState.currentPage,
                    onTabSelected = { index -> scope.launch { scrollToPageAt(pagerState, index) } },
                    position = { filterPosition.floatValue },
                    applyStatusBarPadding = false,
                )
                // Each page renders one filter from the shared ui state. weight(1f) gives the
                // pager whatever height the header and tab row leave.
                HorizontalPager(
                    state = pagerState,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                ) { page ->
                    PostListPage(
                        filter = filters[page],
                        state = state,
                        listState = listStates[page],
                        viewModel = viewModel,
                        selectionMode = selectionMode,
                        selectedPostIds = selectedPostIds.value,
                        onToggleSelect = onToggleSelect,
                        onOpenPost = openPost,
                    )
                }
            }
        }

        // Adding and removing essence share one bar button, and this dialog decides which of the
        // two actions to queue.
        if (showEssenceChoice) {
            AlertDialog(
                onDismissRequest = { showEssenceChoice = false },
                title = { Text("加精") },
                text = { Text("请选择要执行的操作") },
                confirmButton = {
                    TextButton(onClick = {
                        showEssenceChoice = false
                        pendingBatchAction.value = BatchAction.ESSENCE
                    }) { Text("加精") }
                },
                dismissButton = {
                    TextButton(onClick = {
                        showEssenceChoice = false
                        pendingBatchAction.value = BatchAction.UNESSENCE
                    }) { Text("取消加精") }
                },
            )
        }

        // BatchDialog stays shown for as long as an action is queued, and goes away once
        // pendingBatchAction is cleared, e.g. by its dismiss.
        pendingBatchAction.value?.let { action ->
            BatchDialog(
                action = action,
                viewModel = viewModel,
                moderationRepository = moderationRepository,
                selectedPostIds = selectedPostIds,
                batchSubmitting = batchSubmitting,
                pendingBatchAction = pendingBatchAction,
                batchResult = batchResult,
                batchError = batchError,
            )
        }

        // Shown once a result is stored. Closing it by either path clears the result, leaves
        // selection mode and reloads the lists.
        batchResult.value?.let { result ->
            val finish = {
                batchResult.value = null
                exitSelection()
                viewModel.refresh()
            }
            AlertDialog(
                onDismissRequest = finish,
                title = { Text("操作结果") },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(NovelSpacing.s1)) {
                        // Counts come from the result's lists. For example, 3 succeeded and 1
                        // failed shows both count lines plus one reason line for the failed post.
                        Text("成功 ${result.succeeded.size} 帖")
                        if (result.failed.isNotEmpty()) {
                            Text("失败 ${result.failed.size} 帖", color = MaterialTheme.colorScheme.error)
                            // Each failed post is listed by id with its message, and a post with
                            // no message gets a generic unknown-reason text.
                            result.failed.forEach { failure ->
                                Text(
                                    "${failure.postId}：${failure.message ?: "未知原因"}",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = NovelTheme.extended.textLow,
                                )
                            }
                        }
                    }
                },
                confirmButton = { TextButton(onClick = finish) { Text("完成") } },
            )
        }
    }
}

@Composable
private fun CommunityHeader(
    section: CommunitySection,
    state: CommunityHomeUiState,
    canModerate: Boolean,
    selectionMode: Boolean,
    onEditProfile: () -> Unit,
    onSwitchCommunity: () -> Unit,
    onBatchManage: () -> Unit,
    onKeywordChanged: (String) -> Unit,
) {
    val extended = NovelTheme.extended
    val tokens = NovelTheme.community
    // The section's community record may be missing from state.communities. In that case the name
    // falls back to the section label, the avatar shows its glyph, and the post count line is left
    // out.
    val community = state.communities.firstOrNull { it.section == section }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CommunityAvatar(
                name = community?.name ?: section.label,
                avatarUrl = community?.avatarUrl,
                fallbackGlyph = section.avatarChar(),
                size = 44.dp,
                cornerRadius = 13.dp,
                fontSize = 18.sp,
                background = tokens.main,
                foreground = tokens.on,
            )
            Spacer(Modifier.width(NovelSpacing.s3))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    "${section.label}社区",
                    color = extended.textHi,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                )
                Text(
                    sectionDescription(section, state.communities),
                    color = extended.textLow,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // %,d groups digits with the default locale's separator, e.g. 12345 shows as
                // 12,345 in English locales.
                community?.totalPosts?.let { total ->
                    Text(
                        "%,d 帖".format(total),
                        color = extended.textLow,
                        style = MaterialTheme.typography.labelSmall.asNumStyle(),
                    )
                }
            }
            // The moderation buttons need fetched rights and are hidden during selection, while
            // the batch bar is in charge.
            if (canModerate && !selectionMode) {
                TextButton(onClick = onBatchManage) { Text("批量管理") }
                TextButton(onClick = onEditProfile) { Text("编辑资料") }
            }
            IconButton(onClick = onSwitchCommunity) {
                Icon(Icons.Filled.SwapHoriz, contentDescription = "切换社区", tint = extended.textMid)
            }
        }
        // Every keystroke goes to onKeywordChanged. onSearch does nothing, so the keyword handler
        // alone drives searching.
        SearchBarSlot(
            query = state.keyword,
            onQueryChange = onKeywordChanged,
            onSearch = {},
            placeholder = "搜索本版帖子",
        )
    }
}

@Composable
private fun PostListPage(
    filter: PostListFilter,
    state: CommunityHomeUiState,
    listState: LazyListState,
    viewModel: CommunityHomeViewModel,
    selectionMode: Boolean,
    selectedPostIds: List<String>,
    onToggleSelect: (String) -> Unit,
    onOpenPost: (String) -> Unit,
) {
    // The shared home state decides loading and errors for every page. Only once it is present and
    // not an error does each filter's own list state matter.
    val home = state.home
    val list = state.list(filter)
    when {
        home == null -> LoadingView(modifier = Modifier.fillMaxSize())
        // Both an error and a need for sign-in show the message with a retry that refreshes
        // everything.
        home is PageState.Error -> ErrorView(message = home.message, onRetry = viewModel::refresh, modifier = Modifier.fillMaxSize())
        home is PageState.NeedAuth -> ErrorView(message = home.message, onRetry = viewModel::refresh, modifier = Modifier.fillMaxSize())
        // A page whose own list has not loaded yet shows a full-page spinner, even when home has
        // loaded.
        !list.loaded -> LoadingView(modifier = Modifier.fillMaxSize())
        else -> {
            // Pinned posts head the latest list only, and not while searching.
            val pinned = (home as? PageState.Success)?.data?.pinnedPosts
                ?.takeIf { filter == PostListFilter.LATEST && state.keyword.isBlank() }
                .orEmpty()
            // Pinned posts come before the page's own items. This combined list is what the footer
            // checks for emptiness and what keys the load-more effect.
            val items: List<PostSummary> = pinned + list.items
            LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                // Rows are keyed by postId, so scroll position and the remembered row handlers
                // stay with their post when items shift.
                items(items, key = { it.postId }) { post ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (selectionMode) {
                            // Linear search of selectedPostIds, repeated for each row that is composed.
                            val checked = post.postId in selectedPostIds
                            // Rebuilt only when onToggleSelect or post changes, not on every recomposition.
                            val toggleCheckbox = remember(onToggleSelect, post) { CheckboxToggleHandler(onToggleSelect, post) }
                            Checkbox(checked = checked, onCheckedChange = toggleCheckbox)
                        }
                        Box(modifier = Modifier.weight(1f)) {
                            // selectionMode is a key because RowClickHandler captures it; without it a stale
                            // handler would keep toggling or opening posts.
                            val onRowClick = remember(selectionMode, onToggleSelect, post, onOpenPost) { RowClickHandler(selectionMode, onToggleSelect, post, onOpenPost) }
                            PostRow(post = post, onClick = onRowClick)
                        }
                    }
                    HorizontalDivider(color = NovelTheme.extended.divider)
                }
                when {
                    // At most one footer shows, in this order of priority: loading, error,
                    // load-more trigger, then the empty message.
                    list.loading -> item(key = "loading") {
                        LoadingView(modifier = Modifier.fillMaxWidth().padding(NovelSpacing.s4), indicatorSize = 24.dp)
                    }
                    // A paging error only replaces the footer; the items already loaded stay
                    // visible, and retry asks for the same filter again.
                    list.error != null -> item(key = "error") {
                        ErrorView(message = list.error, onRetry = { viewModel.loadMore(filter) }, compact = true)
                    }
                    // This item is composed only when it scrolls into view near the end, which
                    // starts its effect. Keying on items.size fires it again after each page is
                    // appended, if the trigger is still visible.
                    list.nextCursor != null -> item(key = "more") {
                        LaunchedEffect(items.size) { viewModel.loadMore(filter) }
                    }
                    // The text depends on whether a keyword is set, so a search with no hits reads
                    // differently from an empty board.
                    items.isEmpty() -> item(key = "empty") {
                        EmptyView(
                            message = if (state.keyword.isBlank()) "还没有帖子" else "没有找到相关帖子",
                            modifier = Modifier.fillParentMaxWidth().padding(top = NovelSpacing.s8),
                            hint = if (state.keyword.isBlank()) "来发第一帖吧" else "换个关键词试试",
                        )
                    }
                }
                // Room for the floating buttons over the last row.
                item(key = "spacer") { Spacer(Modifier.height(120.dp)) }
            }
        }
    }
}

/**
 * Shows the selected count. Cancel always works, while the three actions are disabled while
 * nothing is selected.
 */
@Composable
private fun BatchActionBar(
    selectedCount: Int,
    onCancel: () -> Unit,
    onDelete: () -> Unit,
    onEssence: () -> Unit,
    onMove: () -> Unit,
) {
    Surface(tonalElevation = 3.dp) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("已选 $selectedCount 帖", modifier = Modifier.weight(1f), color = NovelTheme.extended.textMid)
            TextButton(onClick = onCancel) { Text("取消") }
            TextButton(onClick = onDelete, enabled = selectedCount > 0) { Text("删除") }
            TextButton(onClick = onEssence, enabled = selectedCount > 0) { Text("加精") }
            TextButton(onClick = onMove, enabled = selectedCount > 0) { Text("移帖") }
        }
    }
}

@Composable
private fun BatchDialog(
    action: BatchAction,
    viewModel: CommunityHomeViewModel,
    moderationRepository: ModerationRepository,
    selectedPostIds: MutableState<List<String>>,
    batchSubmitting: MutableState<Boolean>,
    pendingBatchAction: MutableState<BatchAction?>,
    batchResult: MutableState<BatchModerationResult?>,
    batchError: MutableState<String?>,
) {
    // The dialog's own scope runs the submission, so if the dialog leaves composition first, an
    // unfinished submit is cancelled.
    val scope = rememberCoroutineScope()
    // Move targets are fetched only for MOVE; every other action keeps the empty list. The
    // producer restarts if the action changes.
    val moveTargets by produceState(emptyList<Pair<String, String>>(), action) {
        if (action == BatchAction.MOVE) value = viewModel.moveTargetOptions()
    }
    // Dismissing clears the queued action and any old error, which removes this dialog, because
    // the parent shows it only while an action is queued.
    BatchModerationDialog(
        title = "批量${action.label()}",
        actionLabel = action.label(),
        needsTarget = action == BatchAction.MOVE,
        targetOptions = moveTargets,
        onDismiss = {
            pendingBatchAction.value = null
            batchError.value = null
        },
        onSendCode = { email -> moderationRepository.sendModerationCode(email) },
        onConfirm = { reason, emailCode, targetCommunityId ->
            batchSubmitting.value = true
            batchError.value = null
            scope.launch {
                // Submitting is set and the old error cleared before launching, so the dialog
                // shows progress at once. Every outcome holder is passed to submitBatchPosts to
                // write.
                submitBatchPosts(
                    moderationRepository, action, reason, emailCode, targetCommunityId,
                    selectedPostIds, batchSubmitting, pendingBatchAction, batchResult, batchError,
                )
            }
        },
        submitting = batchSubmitting.value,
        errorMessage = batchError.value,
        selectedCount = selectedPostIds.value.size,
    )
}
