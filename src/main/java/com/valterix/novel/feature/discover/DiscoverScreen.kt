package com.valterix.novel.feature.discover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valterix.novel.DiscoveryPage
import com.valterix.novel.DiscoverySession
import com.valterix.novel.RankPeriod
import com.valterix.novel.core.data.ApiError
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.data.RankingRepository
import com.valterix.novel.core.data.model.Book
import com.valterix.novel.core.data.model.RankingSnapshot
import com.valterix.novel.core.data.remote.toWireCommunityId
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.prefs.DiscoverPreferenceStore
import com.valterix.novel.core.ui.components.AppTopBar
import com.valterix.novel.core.ui.components.BookGenre
import com.valterix.novel.core.ui.components.CenterToast
import com.valterix.novel.core.ui.components.EmptyView
import com.valterix.novel.core.ui.components.ErrorView
import com.valterix.novel.core.ui.components.LoadingView
import com.valterix.novel.core.ui.components.NovelTabRow
import com.valterix.novel.core.ui.components.SelectChip
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.booklist.BooklistRankList
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

private fun DiscoveryPage.label(): String = when (this) {
    DiscoveryPage.NOVEL_RANK -> "小说榜"
    DiscoveryPage.HOT_POST -> "帖子热榜"
    DiscoveryPage.BOOKLIST_RANK -> "书单榜"
}

private fun RankPeriod.label(): String = when (this) {
    RankPeriod.WEEK -> "周榜"
    RankPeriod.MONTH -> "月榜"
    RankPeriod.TOTAL -> "总榜"
}

/** What a ranked book's score counts: the votes of the period. */
internal fun periodMetricUnit(period: RankPeriod): String = when (period) {
    RankPeriod.WEEK -> "周票"
    RankPeriod.MONTH -> "月票"
    RankPeriod.TOTAL -> "总票"
}

/** The genres a book ranking can be narrowed to. */
private val RANK_GENRES = BookGenre.entries - BookGenre.UNKNOWN

/** At most this many book lookups run at once to fill in ranked books. */
private const val BOOK_FETCH_CONCURRENCY = 4

private fun rankingCacheKey(period: RankPeriod, genres: Set<BookGenre>): String =
    period.name + "|" + genres.map { it.name }.sorted().joinToString(",")

/**
 * 发现页：小说榜（周期与题材筛选，可固定题材）、帖子热榜（按社区看）与书单榜。
 * 刷新经 [onRefreshBoard] / [onRefreshTimeline] 递增会话里的刷新令牌，页面随之重新拉取。
 */
@Composable
fun DiscoverHomeScreen(
    discoverySession: DiscoverySession,
    rankingRepository: RankingRepository,
    bookRepository: BookRepository,
    booklistRepository: BooklistRepository,
    onOpenPopularBooklist: (String) -> Unit,
    onDiscoverPinnedChanged: (Boolean) -> Unit,
    onDiscoverModeChanged: (DiscoveryPage) -> Unit,
    onRefreshBoard: () -> Unit,
    onRefreshTimeline: () -> Unit,
    discoverPreferenceStore: DiscoverPreferenceStore?,
    onOpenBookRankItem: (String) -> Unit,
    onOpenHotPostItem: (String) -> Unit,
    onGenreToggle: (BookGenre) -> Unit,
    onGenreAll: () -> Unit,
    onPeriodChange: (RankPeriod) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    val pages = DiscoveryPage.entries
    val pagerState = rememberPagerState(initialPage = pages.indexOf(discoverySession.page)) { pages.size }
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect(PageChangeCollector(onDiscoverModeChanged))
    }
    val refreshHint = remember { mutableStateOf<String?>(null) }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            AppTopBar(
                title = "发现",
                actions = {
                    when (pages[pagerState.currentPage]) {
                        DiscoveryPage.NOVEL_RANK -> TextButton(onClick = onRefreshBoard) { Text("刷新") }
                        DiscoveryPage.HOT_POST -> TextButton(onClick = onRefreshTimeline) { Text("刷新") }
                        DiscoveryPage.BOOKLIST_RANK -> Unit
                    }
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
                NovelTabRow(
                    tabs = pages.map { it.label() },
                    selectedIndex = pagerState.currentPage,
                    onTabSelected = { index -> scope.launch { animatePagerToIndex(pagerState, index) } },
                    position = { pagerState.currentPage + pagerState.currentPageOffsetFraction },
                    applyStatusBarPadding = false,
                )
                HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                    when (pages[page]) {
                        DiscoveryPage.NOVEL_RANK -> NovelRankPage(
                            session = discoverySession,
                            rankingRepository = rankingRepository,
                            bookRepository = bookRepository,
                            refreshHint = refreshHint,
                            onDiscoverPinnedChanged = onDiscoverPinnedChanged,
                            onGenreToggle = onGenreToggle,
                            onGenreAll = onGenreAll,
                            onPeriodChange = onPeriodChange,
                            onOpenBookRankItem = onOpenBookRankItem,
                        )
                        DiscoveryPage.HOT_POST -> HotPostPage(
                            session = discoverySession,
                            rankingRepository = rankingRepository,
                            discoverPreferenceStore = discoverPreferenceStore,
                            refreshHint = refreshHint,
                            onOpenHotPostItem = onOpenHotPostItem,
                        )
                        DiscoveryPage.BOOKLIST_RANK -> BooklistRankList(
                            repository = booklistRepository,
                            onOpenBooklist = onOpenPopularBooklist,
                        )
                    }
                }
            }
            CenterToast(text = refreshHint.value, onDismiss = { refreshHint.value = null })
        }
    }
}

@Composable
private fun NovelRankPage(
    session: DiscoverySession,
    rankingRepository: RankingRepository,
    bookRepository: BookRepository,
    refreshHint: MutableState<String?>,
    onDiscoverPinnedChanged: (Boolean) -> Unit,
    onGenreToggle: (BookGenre) -> Unit,
    onGenreAll: () -> Unit,
    onPeriodChange: (RankPeriod) -> Unit,
    onOpenBookRankItem: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val cache = remember { RankingSnapshotCache() }
    val snapshot = remember { mutableStateOf<RankingSnapshot?>(null) }
    val loadError = remember { mutableStateOf<ApiError?>(null) }
    val refreshing = remember { mutableStateOf(false) }
    val booksById = remember { mutableStateOf<Map<String, Book>>(emptyMap()) }
    val gate = remember { Semaphore(BOOK_FETCH_CONCURRENCY) }
    val period = session.period
    val genres = session.genres

    // A filter seen before shows its cached snapshot; otherwise it loads, and a failure shows in place.
    LaunchedEffect(period, genres) {
        val cached = cache.get(rankingCacheKey(period, genres))
        snapshot.value = cached
        loadError.value = null
        if (cached != null) return@LaunchedEffect
        when (val result = rankingRepository.getBookRanking(period, genres, null, null)) {
            is ApiResult.Success -> {
                snapshot.value = result.data
                cache.put(rankingCacheKey(period, genres), result.data)
            }
            is ApiResult.Failure -> loadError.value = result.error
        }
    }
    // Each refresh request from the session reloads the ranking; a failure keeps what is shown.
    val shownToken = remember { mutableStateOf(session.boardRefreshToken) }
    LaunchedEffect(session.boardRefreshToken) {
        if (session.boardRefreshToken == shownToken.value) return@LaunchedEffect
        shownToken.value = session.boardRefreshToken
        refreshing.value = true
        refreshRanking(rankingRepository, period, genres, cache, snapshot, loadError, refreshHint, refreshing)
    }
    // Ranked books the page has not seen yet are looked up, a few at a time.
    LaunchedEffect(snapshot.value) {
        val missing = snapshot.value?.items.orEmpty().map { it.refId }.filter { it !in booksById.value }
        if (missing.isEmpty()) return@LaunchedEffect
        val found = coroutineScope { fetchMissingBooks(missing, gate, bookRepository) }
        booksById.value = booksById.value + found.mapNotNull { (id, book) -> book?.let { id to it } }
    }

    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item(key = "periods") {
            LazyRow(
                modifier = Modifier.padding(top = NovelSpacing.s2),
                contentPadding = PaddingValues(horizontal = NovelDimens.gutter),
                horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
            ) {
                items(RankPeriod.entries) { option ->
                    SelectChip(text = option.label(), selected = option == period, onClick = { onPeriodChange(option) }, compact = true)
                }
                item {
                    SelectChip(
                        text = if (session.pinned) "已固定题材" else "固定题材",
                        selected = session.pinned,
                        onClick = { onDiscoverPinnedChanged(!session.pinned) },
                        compact = true,
                    )
                }
            }
        }
        item(key = "genres") {
            LazyRow(
                modifier = Modifier.padding(vertical = NovelSpacing.s2),
                contentPadding = PaddingValues(horizontal = NovelDimens.gutter),
                horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
            ) {
                item {
                    SelectChip(text = "全部", selected = genres.isEmpty(), onClick = onGenreAll, enabled = session.genreEditable, compact = true)
                }
                items(RANK_GENRES) { genre ->
                    // An empty genre filter leaves every chip unselected. The click action is remembered per
                    // callback and genre, so recomposition reuses it until either changes.
                    SelectChip(
                        text = genre.label,
                        selected = genre in genres,
                        onClick = remember(onGenreToggle, genre) { GenreToggleAction(onGenreToggle, genre) },
                        enabled = session.genreEditable,
                        compact = true,
                    )
                }
            }
        }
        val current = snapshot.value
        val error = loadError.value
        when {
            current == null && error != null -> item(key = "error") {
                ErrorView(
                    message = error.message,
                    onRetry = {
                        refreshing.value = true
                        scope.launch { refreshRanking(rankingRepository, period, genres, cache, snapshot, loadError, refreshHint, refreshing) }
                    },
                )
            }
            current == null -> item(key = "loading") { LoadingView(modifier = Modifier.fillMaxWidth().padding(NovelSpacing.s6)) }
            current.items.isEmpty() -> item(key = "empty") {
                Box(
                    modifier = Modifier.fillParentMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    EmptyView(
                        "本周期暂无榜单数据",
                        hint = "换个周期或类型看看",
                    )
                }
            }
            else -> itemsIndexed(current.items, key = { _, item -> item.refId }) { _, item ->
                // Reading booksById.value here makes this row recompose when the map changes; a refId with
                // no entry passes null.
                val info = rankRowInfo(item, booksById.value[item.refId])
                // The score is truncated toward zero, so 12.9 shows as 12. The open action is remembered
                // per callback and item.
                RankBookRow(
                    rank = item.rank,
                    title = info.title,
                    coverUrl = info.coverUrl,
                    author = info.author,
                    genre = info.genre,
                    wordCount = info.wordCount,
                    wordCountSource = info.wordCountSource,
                    platform = info.platform,
                    status = info.summary,
                    metric = item.score.toInt().toString(),
                    metricUnit = periodMetricUnit(session.period),
                    onOpen = remember(onOpenBookRankItem, item) { OpenBookAction(onOpenBookRankItem, item) },
                )
                HorizontalDivider(color = NovelTheme.extended.divider)
            }
        }
        item(key = "end") { Spacer(Modifier.height(NovelSpacing.s4)) }
    }
}

@Composable
private fun HotPostPage(
    session: DiscoverySession,
    rankingRepository: RankingRepository,
    discoverPreferenceStore: DiscoverPreferenceStore?,
    refreshHint: MutableState<String?>,
    onOpenHotPostItem: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val snapshot = remember { mutableStateOf<RankingSnapshot?>(null) }
    val loadError = remember { mutableStateOf<ApiError?>(null) }
    val refreshing = remember { mutableStateOf(false) }
    val community = remember { mutableStateOf<CommunitySection?>(null) }
    LaunchedEffect(discoverPreferenceStore) {
        community.value = discoverPreferenceStore?.readHotPostCommunity() ?: CommunitySection.BIANBAI
    }
    LaunchedEffect(Unit) {
        when (val result = rankingRepository.getPostRanking(null, null)) {
            is ApiResult.Success -> snapshot.value = result.data
            is ApiResult.Failure -> loadError.value = result.error
        }
    }
    val shownToken = remember { mutableStateOf(session.timelineRefreshToken) }
    LaunchedEffect(session.timelineRefreshToken) {
        if (session.timelineRefreshToken == shownToken.value) return@LaunchedEffect
        shownToken.value = session.timelineRefreshToken
        refreshing.value = true
        refreshHotPosts(rankingRepository, snapshot, loadError, refreshHint, refreshing)
    }

    val selected = community.value
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item(key = "communities") {
            LazyRow(
                modifier = Modifier.padding(vertical = NovelSpacing.s2),
                contentPadding = PaddingValues(horizontal = NovelDimens.gutter),
                horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
            ) {
                items(CommunitySection.entries) { section ->
                    SelectChip(
                        text = section.label,
                        selected = section == selected,
                        onClick = {
                            community.value = section
                            scope.launch { saveHotPostCommunity(discoverPreferenceStore, section) }
                        },
                        compact = true,
                    )
                }
            }
        }
        val current = snapshot.value
        val error = loadError.value
        when {
            current == null && error != null -> item(key = "error") {
                ErrorView(
                    message = error.message,
                    onRetry = {
                        refreshing.value = true
                        scope.launch { refreshHotPosts(rankingRepository, snapshot, loadError, refreshHint, refreshing) }
                    },
                )
            }
            current == null || selected == null -> item(key = "loading") {
                LoadingView(modifier = Modifier.fillMaxWidth().padding(NovelSpacing.s6))
            }
            else -> {
                // Ranks count within the chosen community.
                val posts = current.items.filter { it.communityId == selected.toWireCommunityId() }
                if (posts.isEmpty()) {
                    item(key = "empty") { EmptyView(message = "这个社区还没有热帖", hint = "换个社区看看") }
                }
                itemsIndexed(posts, key = { _, item -> item.refId }) { index, item ->
                    // Rank is one-based: index 0 shows rank 1, index 9 shows 10.
                    HotPostRow(
                        rank = index + 1,
                        item = item,
                        onOpenPost = onOpenHotPostItem,
                    )
                    HorizontalDivider(color = NovelTheme.extended.divider)
                }
            }
        }
        item(key = "end") { Spacer(Modifier.height(NovelSpacing.s4)) }
    }
}
