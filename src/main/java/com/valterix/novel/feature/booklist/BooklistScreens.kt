/*
 * Shows and edits booklists with Jetpack Compose: a navigation destination for the list route, a
 * two-tab pager of my own and my favourited booklists (or one user's booklists), shared cards, the
 * ranking list, and dialogs to create a booklist, add a book to one, or pick booklists for a post.
 * Each screen keeps its data in remembered MutableState. It fills that state from
 * BooklistRepository calls that return ApiResult, inside LaunchedEffect blocks keyed on integer
 * reload or retry counters; bumping a counter restarts the effect and refetches. Writes to shared
 * state go through the small accessor functions at the end. The paging helpers for a booklist's
 * books and comments share loadMorePage, which uses a loading flag and a hasMore flag to let only
 * one page request run at a time.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.data.map
import com.valterix.novel.core.data.model.AuthorBadge
import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.network.BooklistCreatorDto
import com.valterix.novel.core.network.BooklistItemDto
import com.valterix.novel.core.network.BooklistRankItemDto
import com.valterix.novel.core.network.BooklistSummaryDto
import com.valterix.novel.core.network.ContainingBooklistDto
import com.valterix.novel.core.network.FloorBooklistCardDto
import com.valterix.novel.core.ui.components.AuthorBadgeIcons
import com.valterix.novel.core.ui.components.BookCoverPlaceholder
import com.valterix.novel.core.ui.components.CenterToast
import com.valterix.novel.core.ui.components.EmptyView
import com.valterix.novel.core.ui.components.ErrorView
import com.valterix.novel.core.ui.components.LoadingView
import com.valterix.novel.core.ui.components.NovelTabRow
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.components.UserAvatar
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Page size of the booklist lists. */
private const val BOOKLIST_PAGE_SIZE = 20

/** Page size of a booklist's books and comments. */
internal const val DETAIL_PAGE_SIZE = 20

/** The first visible row of each booklist page opened in this process, so a return lands where it was. */
internal val booklistScrollIndex: MutableMap<String, Int> = mutableMapOf()

/** How many booklists one request asks for: the ranking, and each of the picker's two lists. */
private const val BOOKLIST_FETCH_LIMIT = 50

/** Whose booklists a list shows: mine, my favourites, or another user's. */
enum class BooklistListMode { MINE, FAVORITES, USER }

/**
 * The list route. [BooklistRoutes.LIST] is registered once; the detail route belongs to
 * registerDetailDestinations.
 */
fun NavGraphBuilder.booklistListDestination(navController: NavController, booklistRepository: BooklistRepository) {
    // Every argument has a default, so the route can be opened with none of them: mode falls back
    // to the MINE name, and the id and title fall back to empty strings, which the screen reads
    // through orEmpty.
    composable(
        route = BooklistRoutes.LIST,
        arguments = listOf(
            navArgument("mode") {
                type = NavType.StringType
                defaultValue = BooklistListMode.MINE.name
            },
            navArgument(BooklistRoutes.ARG_ID) {
                type = NavType.StringType
                defaultValue = ""
            },
            navArgument(BooklistRoutes.ARG_TITLE) {
                type = NavType.StringType
                defaultValue = ""
            },
        ),
    ) { entry ->
        BooklistListScreen(
            mode = entry.arguments?.getString("mode").orEmpty(),
            id = entry.arguments?.getString(BooklistRoutes.ARG_ID).orEmpty(),
            title = entry.arguments?.getString(BooklistRoutes.ARG_TITLE).orEmpty(),
            repository = booklistRepository,
            onBack = { navController.popBackStack() },
            onOpenBooklist = { booklistId -> navController.navigate(BooklistRoutes.detail(booklistId)) },
        )
    }
}

/**
 * 书单列表。MINE / FAVORITES 是同一屏的两个页签（我创建的 / 我收藏的），mode 决定起始页；
 * USER 列出 [id] 用户创建的书单。
 */
@Composable
fun BooklistListScreen(
    mode: String,
    id: String,
    title: String,
    repository: BooklistRepository,
    onBack: () -> Unit,
    onOpenBooklist: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The match is on the exact enum name and is case-sensitive, so an empty or unknown value such
    // as "mine" selects no entry and falls back to MINE.
    val listMode = BooklistListMode.entries.firstOrNull { it.name == mode } ?: BooklistListMode.MINE
    val scope = rememberCoroutineScope()
    // One notice holder is shared by every page and the toast below: any page writes an error
    // message into it, CenterToast shows it, and dismissing the toast writes null back.
    val notice = remember { mutableStateOf<String?>(null) }
    var creating by remember { mutableStateOf(false) }
    // These counters are passed to the pages as reloadKey; incrementing one restarts that page's
    // LaunchedEffect, which refetches and replaces its first page.
    var mineReload by remember { mutableIntStateOf(0) }
    var favoritesReload by remember { mutableIntStateOf(0) }
    // The pager always has two pages and opens on page 1 only for FAVORITES; in USER mode it is
    // created but never shown.
    val pagerState = rememberPagerState(
        initialPage = if (listMode == BooklistListMode.FAVORITES) 1 else 0,
        pageCount = { 2 },
    )

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            ScreenBar(
                title = if (listMode == BooklistListMode.USER) title.ifBlank { "TA 的书单" } else "我的书单",
                onBack = onBack,
                actions = if (listMode == BooklistListMode.USER) null else {
                    { TextButton(onClick = { creating = true }) { Text("新建") } }
                },
            )
        },
    ) { inner ->
        Box(modifier = Modifier.fillMaxSize().padding(inner)) {
            // A USER page gets a constant reload key of 0 and a no-op change callback, so only its
            // own retry counter can trigger a refetch.
            if (listMode == BooklistListMode.USER) {
                BooklistListPage(BooklistListMode.USER, id, repository, 0, onOpenBooklist, {}, notice)
            } else {
                Column(modifier = Modifier.fillMaxSize()) {
                    // The selected tab is read from currentPage, so swiping the pager also moves
                    // the tab highlight.
                    NovelTabRow(
                        tabs = listOf("我创建的", "我收藏的"),
                        selectedIndex = pagerState.currentPage,
                        onTabSelected = { index ->
                            scope.launch {
                                // Scrolling the pager happens inside a coroutine from the screen's
                                // scope, since the tab callback itself is not a suspending
                                // context.
                                if (index == 0) scrollBooklistPagerToStart(pagerState) else scrollBooklistPagerToFavorites(pagerState)
                            }
                        },
                        applyStatusBarPadding = false,
                    )
                    // Each page composes its own BooklistListPage, whose remembered state is keyed
                    // on mode and user id, so the two tabs keep separate lists, cursors and flags.
                    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                        if (page == 0) {
                            // The MINE page gets a no-op change callback, and BooklistListPage
                            // passes no heart action in MINE mode.
                            BooklistListPage(BooklistListMode.MINE, "", repository, mineReload, onOpenBooklist, {}, notice)
                        } else {
                            // An unfavourite here drops the booklist from this list on the reload.
                            BooklistListPage(
                                BooklistListMode.FAVORITES, "", repository, favoritesReload, onOpenBooklist,
                                { favoritesReload++ }, notice,
                            )
                        }
                    }
                }
            }
            // A null notice shows no toast; any non-null text is shown until it is dismissed or
            // replaced.
            CenterToast(text = notice.value, onDismiss = { setNotice(notice, null) })
        }
    }

    // After a save, the dialog closes, the MINE page refetches through its reload counter, and the
    // pager scrolls back to the first tab.
    if (creating) {
        BooklistEditDialog(
            heading = "新建书单",
            existing = null,
            repository = repository,
            onSaved = {
                creating = false
                mineReload++
                scope.launch { scrollBooklistPagerToStart(pagerState) }
            },
            onDismiss = { creating = false },
        )
    }
}

/**
 * Loads one booklist list (mine, favourites, or a user's) a page at a time and shows a spinner, an
 * error, an empty hint or the cards. Favourite toggles are applied to the list at once and then
 * confirmed or reverted by the server reply.
 */
@Composable
private fun BooklistListPage(
    mode: BooklistListMode,
    userId: String,
    repository: BooklistRepository,
    reloadKey: Int,
    onOpenBooklist: (String) -> Unit,
    onChanged: () -> Unit,
    notice: MutableState<String?>,
) {
    val scope = rememberCoroutineScope()
    // These states are remembered with mode and userId as keys, so a different user or mode starts
    // again with an empty list, no cursor and loading set to true.
    val itemsState = remember(mode, userId) { mutableStateOf<List<BooklistSummaryDto>>(emptyList()) }
    var cursor by remember(mode, userId) { mutableStateOf<String?>(null) }
    var loading by remember(mode, userId) { mutableStateOf(true) }
    var loadingMore by remember(mode, userId) { mutableStateOf(false) }
    var error by remember(mode, userId) { mutableStateOf<String?>(null) }
    // retryKey has no remember key; it only acts as an effect key, and ErrorView's retry
    // increments it to refetch.
    var retryKey by remember { mutableIntStateOf(0) }

    // A null cursor asks for the first page; the mode picks which repository call serves the
    // request, and each call asks for up to BOOKLIST_PAGE_SIZE entries.
    suspend fun fetch(pageCursor: String?) = when (mode) {
        BooklistListMode.MINE -> repository.mine(pageCursor, BOOKLIST_PAGE_SIZE)
        BooklistListMode.FAVORITES -> repository.favorites(pageCursor, BOOKLIST_PAGE_SIZE)
        BooklistListMode.USER -> repository.ofUser(userId, pageCursor, BOOKLIST_PAGE_SIZE)
    }

    // Each run replaces the list with a fresh first page and resets the cursor, rather than
    // appending. On failure the current items stay in place and only error is set.
    LaunchedEffect(mode, userId, reloadKey, retryKey) {
        loading = true
        error = null
        when (val result = fetch(null)) {
            is ApiResult.Success -> {
                setBooklistItems(itemsState, result.data.items)
                cursor = result.data.nextCursor
            }
            is ApiResult.Failure -> error = result.error.message
        }
        // loading is cleared after either branch, so the when below can leave the spinner.
        loading = false
    }

    val items = booklistItems(itemsState)
    when {
        // The order of these cases matters: while a reload runs with items already shown, the list
        // stays visible instead of a spinner, and an error is only shown when there is nothing
        // else to show.
        loading && items.isEmpty() -> LoadingView()
        // error is a delegated local, which Kotlin cannot smart-cast, so the non-null check above
        // does not carry over and a fallback text is given.
        error != null && items.isEmpty() -> ErrorView(message = error ?: "加载失败", onRetry = { retryKey++ })
        // The empty text depends on the mode, and only MINE gets the hint about the create button.
        items.isEmpty() -> EmptyView(
            message = when (mode) {
                BooklistListMode.MINE -> "还没有建过书单"
                BooklistListMode.FAVORITES -> "还没有收藏书单"
                BooklistListMode.USER -> "TA 还没有建过书单"
            },
            hint = if (mode == BooklistListMode.MINE) "点右上角「新建」开一个书单" else null,
        )
        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(vertical = NovelSpacing.s2),
        ) {
            // Keying rows by booklistId keeps each card's identity across updates. LazyColumn
            // rejects duplicate keys, which is why load-more filters out ids already in the list.
            items(items, key = { it.booklistId }) { item ->
                // Only outside MINE mode and on booklists not owned by me is a favorite action passed;
                // otherwise null.
                BooklistCard(item, OpenBooklistAction(onOpenBooklist, item), if (mode != BooklistListMode.MINE && !item.ownedByMe) {
                    {
                        // item is the row's value when this lambda was built, so both target and
                        // the restore on failure refer to the state the user tapped.
                        val target = !item.favoritedByMe
                        // A favorited item with count 0 gives 0 + -1, which coerceAtLeast below holds at
                        // 0.
                        val delta = if (item.favoritedByMe) -1 else 1
                        // The list is read again at tap time, so the optimistic update starts from
                        // the latest state and not from the composed snapshot.
                        val current = booklistItems(itemsState)
                        // Update the list optimistically; the server result either confirms the count or restores the original item.
                        setBooklistItems(itemsState, current.map { if (it.booklistId == item.booklistId) it.copy(favoriteCount = (it.favoriteCount + delta).coerceAtLeast(0), favoritedByMe = target) else it })
                        // The request runs in the page's remembered scope, so it is cancelled if
                        // the page leaves composition.
                        scope.launch {
                            // target picks the call: for an item shown as not favourited, target
                            // is true and favorite runs; otherwise unfavorite runs.
                            when (val result = if (target) repository.favorite(item.booklistId) else repository.unfavorite(item.booklistId)) {
                                is ApiResult.Success -> {
                                    // A success clears any earlier message left in the shared
                                    // notice.
                                    setNotice(notice, null)
                                    // Rereads the state, which may have changed during the request; only
                                    // the count comes from the server.
                                    setBooklistItems(itemsState, booklistItems(itemsState).map { if (it.booklistId == item.booklistId) it.copy(favoriteCount = result.data) else it })
                                    // In FAVORITES mode this increments favoritesReload, which
                                    // refetches the whole favourites list.
                                    onChanged()
                                }
                                is ApiResult.Failure -> {
                                    // Puts back the item captured at tap time, undoing the flipped flag
                                    // and count.
                                    setBooklistItems(itemsState, booklistItems(itemsState).map { if (it.booklistId == item.booklistId) item else it })
                                    // The server's error text goes to the shared toast after the
                                    // row is restored.
                                    setNotice(notice, result.error.message)
                                }
                            }
                        }
                    }
                } else null)
            }
            // The load-more row exists only while a cursor is held; a page with a null nextCursor
            // removes it.
            if (cursor != null) {
                // A fixed string key sets this row apart from the booklist rows keyed by id.
                item(key = "load_more") {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // The button is disabled while loadingMore is set, so a second tap cannot
                        // start another request for the same cursor.
                        TextButton(
                            enabled = !loadingMore,
                            onClick = {
                                loadingMore = true
                                scope.launch {
                                    // cursor is read when the coroutine runs, which is the value
                                    // the visible button was built with.
                                    when (val result = fetch(cursor)) {
                                        is ApiResult.Success -> {
                                            // For example, with A, B, C shown and a page returning
                                            // C and D, only D is appended, so lazy keys stay
                                            // unique.
                                            val known = booklistItems(itemsState).map { it.booklistId }.toSet()
                                            setBooklistItems(itemsState, booklistItems(itemsState) + result.data.items.filter { it.booklistId !in known })
                                            // The cursor only moves on success; after a failure it
                                            // stays put, so the next tap asks for the same page
                                            // again.
                                            cursor = result.data.nextCursor
                                        }
                                        is ApiResult.Failure -> setNotice(notice, result.error.message)
                                    }
                                    // Reset in both branches so the button becomes usable again
                                    // after either outcome.
                                    loadingMore = false
                                }
                            },
                        ) { Text(if (loadingMore) "加载中…" else "加载更多") }
                    }
                }
            }
        }
    }
}

/** Title and description of a new booklist, or of [existing]; saving goes through [saveBooklist]. */
@Composable
internal fun BooklistEditDialog(
    heading: String,
    existing: BooklistSummaryDto?,
    repository: BooklistRepository,
    onSaved: () -> Unit,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The fields are seeded from existing only on first composition; remember has no key, so a
    // different existing value while the dialog is open does not reset them.
    val title = remember { mutableStateOf(TextFieldValue(existing?.title.orEmpty())) }
    val description = remember { mutableStateOf(TextFieldValue(existing?.description.orEmpty())) }
    // busy, error and the two field states are passed to saveBooklist as state holders rather than
    // values.
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Taps outside the dialog and the back gesture are ignored while busy, matching the disabled
    // cancel button.
    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        title = { Text(heading) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2)) {
                OutlinedTextField(
                    value = title.value,
                    onValueChange = { title.value = it },
                    label = { Text("书单标题") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = description.value,
                    onValueChange = { description.value = it },
                    label = { Text("简介（可不填）") },
                    minLines = 2,
                    modifier = Modifier.fillMaxWidth(),
                )
                // An error written into this state appears under the fields until the next save
                // attempt clears it.
                error.value?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !busy.value && title.value.text.isNotBlank(),
                onClick = {
                    busy.value = true
                    error.value = null
                    scope.launch { saveBooklist(existing, repository, onSaved, title, description, busy, error) }
                },
            ) { Text(if (busy.value) "保存中…" else "保存") }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !busy.value) { Text("取消") } },
    )
}

/**
 * One booklist in a list or the ranking: covers, title, description, owner and counts. With
 * [onToggleFavorite] a heart toggles the favourite; with [rank] the place is shown first.
 */
@Composable
fun BooklistCard(
    item: BooklistSummaryDto,
    onOpen: () -> Unit,
    onToggleFavorite: (() -> Unit)? = null,
    rank: Int? = null,
    modifier: Modifier = Modifier,
) {
    val extended = NovelTheme.extended
    // The whole card surface opens the booklist; the optional heart icon has its own clickable,
    // which handles taps on the icon.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s1)
            .clickable(onClick = onOpen),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Row(
            modifier = Modifier.padding(NovelSpacing.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The rank column has a fixed 28dp width, and ranks 1 to 3 use the community colour:
            // rank 3 is highlighted, rank 4 uses the low-emphasis text colour.
            if (rank != null) {
                Text(
                    text = "$rank",
                    modifier = Modifier.width(28.dp),
                    color = if (rank <= 3) NovelTheme.community.main else extended.textLow,
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                )
            }
            // Covers come first, so they sit after the rank when there is one.
            BooklistCovers(item.title, item.coverUrls)
            Spacer(Modifier.width(NovelSpacing.s3))
            // Weight 1f gives the text column all the width left over, which keeps the heart
            // pinned at the end of the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.title,
                    color = extended.textHi,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.SemiBold),
                )
                // A null or blank description adds no line, so the card does not show an empty
                // gap.
                item.description?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        text = it,
                        color = extended.textMid,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Spacer(Modifier.size(NovelSpacing.s1))
                BooklistOwnerRow(item.owner)
                // For example, 12 books and 3 favourites read as "12 本 · 3 人收藏".
                Text(
                    text = "${item.itemCount} 本 · ${item.favoriteCount} 人收藏",
                    color = extended.textLow,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // No callback, no heart: the ranking and MINE lists pass null here.
            if (onToggleFavorite != null) {
                Icon(
                    imageVector = if (item.favoritedByMe) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                    contentDescription = if (item.favoritedByMe) "取消收藏" else "收藏",
                    tint = if (item.favoritedByMe) NovelTheme.community.main else extended.textLow,
                    modifier = Modifier
                        .padding(start = NovelSpacing.s2)
                        .size(24.dp)
                        .clickable(onClick = onToggleFavorite),
                )
            }
        }
    }
}

/**
 * Shows the owner's avatar, nickname and badge icons on one line; a blank nickname is replaced by
 * the same anonymous label for both the avatar and the text.
 */
@Composable
internal fun BooklistOwnerRow(owner: BooklistCreatorDto) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        UserAvatar(name = owner.nickname.ifBlank { "匿名" }, size = 16.dp, avatarUrl = owner.avatarUrl)
        Spacer(Modifier.width(NovelSpacing.s1))
        Text(
            text = owner.nickname.ifBlank { "匿名" },
            color = NovelTheme.extended.textMid,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelMedium,
        )
        Spacer(Modifier.width(NovelSpacing.s1))
        // Each badge DTO is turned into an AuthorBadge from its code, name and icon URL.
        AuthorBadgeIcons(owner.badges.map { AuthorBadge(it.code, it.name, it.iconUrl) }, size = 14.dp)
    }
}

/** Up to three covers side by side; a booklist without books shows one placeholder. */
@Composable
private fun BooklistCovers(title: String, coverUrls: List<String>) {
    // Negative spacing overlaps neighbouring covers by 14dp: three 44dp covers take 44 × 3 − 14 ×
    // 2 = 104dp.
    Row(horizontalArrangement = Arrangement.spacedBy((-14).dp)) {
        // Only the first three URLs are used; a fourth or fifth cover URL is ignored.
        val covers = coverUrls.take(3)
        if (covers.isEmpty()) {
            // With no URLs, one placeholder built from the title fills the slot.
            BookCoverPlaceholder(title = title, width = 44.dp, height = 60.dp)
        } else {
            covers.forEach { url -> BookCoverPlaceholder(title = title, width = 44.dp, height = 60.dp, coverUrl = url) }
        }
    }
}

/**
 * 书单榜：按收藏数排的书单。[onViewAll] 非空时列表末尾显示「查看全部」。
 */
@Composable
fun BooklistRankList(
    repository: BooklistRepository,
    onOpenBooklist: (String) -> Unit,
    modifier: Modifier = Modifier,
    onViewAll: (() -> Unit)? = null,
) {
    var reloadKey by remember { mutableIntStateOf(0) }
    // A null result means the first request is still running; it is shown as the loading item.
    var state by remember { mutableStateOf<ApiResult<List<BooklistRankItemDto>>?>(null) }
    // The effect reruns when the repository or reloadKey changes, so retry only needs to increment
    // the key.
    LaunchedEffect(repository, reloadKey) { state = repository.ranking(BOOKLIST_FETCH_LIMIT) }
    LazyColumn(modifier = modifier.fillMaxSize()) {
        // The whole list is rebuilt from the single ApiResult, so a failure or a load replaces
        // whatever was shown.
        when (val current = state) {
            null -> item { LoadingView() }
            is ApiResult.Failure -> item { ErrorView(message = current.error.message, onRetry = { reloadKey++ }) }
            is ApiResult.Success -> {
                // With an empty result only the empty view is added, since itemsIndexed below adds
                // nothing for an empty list.
                if (current.data.isEmpty()) {
                    item {
                        Box(modifier = Modifier.fillParentMaxWidth()) {
                            EmptyView("这期还没有人收藏书单", Modifier.fillMaxWidth(), "书单被收藏得越多，排名越靠前")
                        }
                    }
                }
                // Ranks come from list position: index 0 shows as 1. The server's order is
                // therefore the ranking order.
                itemsIndexed(current.data, key = { _, it -> it.booklistId }) { index, rankItem ->
                    // Null title and owner id or nickname become empty strings, so the card always
                    // receives non-null text.
                    val item =
                        BooklistSummaryDto(
                            booklistId = rankItem.booklistId,
                            title = rankItem.title.orEmpty(),
                            description = rankItem.description,
                            itemCount = rankItem.itemCount,
                            favoriteCount = rankItem.favoriteCount,
                            coverUrls = rankItem.coverUrls,
                            coverBookIds = rankItem.coverBookIds,
                            owner =
                                BooklistCreatorDto(
                                    publicId = rankItem.ownerPublicId.orEmpty(),
                                    nickname = rankItem.ownerNickname.orEmpty(),
                                    avatarUrl = rankItem.ownerAvatarUrl,
                                    badges = rankItem.ownerBadges,
                                ),
                        )
                    // No favourite callback is given, so ranked cards show no heart.
                    BooklistCard(
                        item = item,
                        onOpen = BooklistRankOpenAction(onOpenBooklist, rankItem),
                        rank = index + 1,
                    )
                }
                // The view-all row follows the ranked items, and also follows the empty view when
                // the list is empty.
                if (onViewAll != null) {
                    item {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                            TextButton(onClick = onViewAll) { Text("查看全部 ›", fontSize = 12.sp) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * 把一本书加入我的某个书单：选书单、可写推荐语；提交走 [addBookToBooklist]。
 */
@Composable
fun AddToBooklistSheet(
    bookId: String,
    repository: BooklistRepository,
    onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // These states are keyed on bookId, so opening the sheet for another book starts again;
    // creating and reloadKey are not keyed.
    val lists = remember(bookId) { mutableStateOf<List<ContainingBooklistDto>>(emptyList()) }
    val selected = remember(bookId) { mutableStateOf<ContainingBooklistDto?>(null) }
    val reason = remember(bookId) { mutableStateOf("") }
    val busy = remember(bookId) { mutableStateOf(false) }
    val message = remember(bookId) { mutableStateOf("") }
    var loading by remember(bookId) { mutableStateOf(true) }
    var creating by remember { mutableStateOf(false) }
    var reloadKey by remember { mutableIntStateOf(0) }
    // A failure sets the message and leaves the lists as they were; loading is cleared in both
    // cases. It is never set back to true, so a reload after creating a booklist keeps the old
    // list on screen until the result arrives.
    LaunchedEffect(bookId, reloadKey) {
        when (val result = repository.containing(bookId)) {
            is ApiResult.Success -> setAddToBooklistSheetLists(lists, result.data)
            is ApiResult.Failure -> setAddToBooklistSheetMessage(message, result.error.message)
        }
        loading = false
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("加入书单") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2)) {
                // Loading takes priority, then the empty text, so an empty result from a failed
                // request also shows the create-first hint next to the error message.
                when {
                    loading -> LoadingView(indicatorSize = 32.dp)
                    lists.value.isEmpty() -> Text(
                        "还没有书单，先新建一个吧",
                        color = NovelTheme.extended.textMid,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    else -> LazyColumn(modifier = Modifier.heightIn(max = 280.dp)) {
                        // Only one list can be selected: each tap replaces selected with the
                        // tapped list. A list that already holds the book is disabled for both row
                        // and checkbox.
                        items(lists.value, key = { it.booklistId }) { list ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable(enabled = !list.contains) { setAddToBooklistSheetSelected(selected, list) }
                                    .padding(vertical = NovelSpacing.s1),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // A list that already contains the book shows as checked even
                                // though it can never be the selected one.
                                Checkbox(
                                    checked = list.contains || selected.value?.booklistId == list.booklistId,
                                    onCheckedChange = { setAddToBooklistSheetSelected(selected, list) },
                                    enabled = !list.contains,
                                )
                                Text(
                                    text = list.title,
                                    modifier = Modifier.weight(1f),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                if (list.contains) {
                                    Text("已在书单中", color = NovelTheme.extended.textLow, style = MaterialTheme.typography.labelSmall)
                                }
                            }
                        }
                    }
                }
                // Creating a booklist opens the edit dialog; once it is saved, reloadKey refetches
                // the lists, so the new one appears.
                TextButton(onClick = { creating = true }) { Text("新建书单") }
                OutlinedTextField(
                    value = reason.value,
                    onValueChange = { setAddToBooklistSheetReason(reason, it) },
                    label = { Text("推荐语（可不填）") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The message area is hidden while the message is an empty string.
                if (message.value.isNotEmpty()) {
                    Text(message.value, color = NovelTheme.extended.textMid, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = selected.value != null && !busy.value,
                onClick = {
                    val target = selected.value ?: return@TextButton
                    setAddToBooklistSheetBusy(busy, true)
                    scope.launch { addBookToBooklist(repository, target, bookId, reason, busy, message, selected, lists) }
                },
            ) { Text(if (busy.value) "加入中…" else "加入") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("关闭") } },
    )
    // The edit dialog is composed after the sheet's dialog, so it is drawn over it.
    if (creating) {
        BooklistEditDialog(
            heading = "新建书单",
            existing = null,
            repository = repository,
            onSaved = {
                creating = false
                reloadKey++
            },
            onDismiss = { creating = false },
        )
    }
}

/**
 * 选择要插入帖子的书单（我创建的和我收藏的），多选；确认时按列表顺序交回选中的书单。
 */
@Composable
fun BooklistPickerDialog(
    repository: BooklistRepository,
    selectedIds: List<String>,
    onConfirm: (List<BooklistSummaryDto>) -> Unit,
    onDismiss: () -> Unit,
) {
    // The picked set is seeded from selectedIds once; a different selectedIds passed later does
    // not reset it.
    val pickedState = remember { mutableStateOf(selectedIds.toSet()) }
    var state by remember { mutableStateOf<ApiResult<List<BooklistSummaryDto>>?>(null) }
    var reloadKey by remember { mutableIntStateOf(0) }
    // If my own booklists fail to load, the whole dialog shows that error. A failure on favourites
    // is dropped through getOrNull and leaves only my own booklists.
    LaunchedEffect(repository, reloadKey) {
        val mine = repository.mine(null, BOOKLIST_FETCH_LIMIT)
        state = when (mine) {
            is ApiResult.Failure -> mine
            is ApiResult.Success -> {
                val favorites = repository.favorites(null, BOOKLIST_FETCH_LIMIT).getOrNull()?.items.orEmpty()
                // distinctBy keeps the first occurrence: mine [A, B] plus favourites [B, C] gives
                // [A, B, C], with B kept at its place among mine.
                ApiResult.Success((mine.data.items + favorites).distinctBy { it.booklistId })
            }
        }
    }
    // loaded is empty until a success arrives. On confirm it is filtered in its own order, so
    // results follow list order rather than tap order; the count in the button counts every picked
    // id, including ids not in loaded.
    val loaded = (state as? ApiResult.Success)?.data.orEmpty()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("插入书单") },
        text = {
            when (val current = state) {
                // Null state means the request is still running.
                null -> LoadingView(indicatorSize = 32.dp)
                is ApiResult.Failure -> ErrorView(message = current.error.message, onRetry = { reloadKey++ }, compact = true)
                is ApiResult.Success -> if (current.data.isEmpty()) {
                    EmptyView("还没有书单", hint = "在「我的书单」里新建或收藏一个")
                } else {
                    LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                        items(current.data, key = { it.booklistId }) { item ->
                            // The row shows as picked when the set holds its id; a tap toggles that id.
                            PickerRow(item, pickedIds(pickedState).contains(item.booklistId)) { togglePicked(pickedState, item.booklistId) }
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = state is ApiResult.Success,
                onClick = { onConfirm(loaded.filter { it.booklistId in pickedIds(pickedState) }) },
            ) { Text("确定（${pickedIds(pickedState).size}）") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
    )
}

/**
 * One selectable row for the picker with a divider below; tapping the row or the checkbox calls
 * the same onToggle.
 */
@Composable
internal fun PickerRow(item: BooklistSummaryDto, picked: Boolean, onToggle: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onToggle)
            .padding(vertical = NovelSpacing.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The checkbox ignores the new value it is given and just toggles, so it always stays in
        // step with the caller's set.
        Checkbox(checked = picked, onCheckedChange = { onToggle() })
        Column(modifier = Modifier.weight(1f)) {
            Text(item.title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            Text(
                "${item.itemCount} 本 · ${item.owner.nickname}",
                color = NovelTheme.extended.textLow,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
    HorizontalDivider(color = NovelTheme.extended.divider)
}

/** A booklist attached to a post floor; tappable when [onClick] is given. */
@Composable
fun FloorBooklistCard(
    card: FloorBooklistCardDto,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    val extended = NovelTheme.extended
    // Without onClick the empty Modifier is chained instead of clickable, so the card takes no
    // taps and shows no ripple.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = NovelSpacing.s1)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier),
        shape = RoundedCornerShape(10.dp),
        color = extended.bgSurface2,
    ) {
        Row(modifier = Modifier.padding(NovelSpacing.s2), verticalAlignment = Alignment.CenterVertically) {
            BooklistCovers(card.title, card.coverUrls)
            Spacer(Modifier.width(NovelSpacing.s3))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "书单 · ${card.title}",
                    color = extended.textHi,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.SemiBold),
                )
                // A blank or null description is dropped, and a long one is cut to one line.
                card.description?.takeIf { it.isNotBlank() }?.let {
                    Text(it, color = extended.textMid, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                }
                // listOfNotNull drops a null or blank nickname: 3 books, 10 favourites and no
                // owner give "3 本 · 10 人收藏".
                Text(
                    text = listOfNotNull("${card.itemCount} 本", "${card.favoriteCount} 人收藏", card.ownerNickname?.takeIf { it.isNotBlank() })
                        .joinToString(" · "),
                    color = extended.textLow,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/** One book of the booklist with the owner's reason; [onMenu] (the owner's) opens its actions. */
@Composable
internal fun BooklistEntryRow(entry: BooklistItemDto, onOpen: () -> Unit, onMenu: (() -> Unit)?) {
    val extended = NovelTheme.extended
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen)
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
        verticalAlignment = Alignment.Top,
    ) {
        // The cover is a little larger than the list-card covers, and the placeholder uses the
        // book title when there is no URL.
        BookCoverPlaceholder(title = entry.title, width = 48.dp, height = 64.dp, coverUrl = entry.coverUrl)
        Spacer(Modifier.width(NovelSpacing.s3))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = entry.title,
                color = extended.textHi,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall,
            )
            // Author and reason lines are shown only when non-blank, so a missing value leaves no
            // empty row.
            entry.author?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = extended.textLow, style = MaterialTheme.typography.labelMedium)
            }
            entry.reason?.takeIf { it.isNotBlank() }?.let {
                Text(
                    text = "推荐语：$it",
                    color = extended.textMid,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Without onMenu no button is drawn, so rows for non-owners have no actions.
        if (onMenu != null) {
            TextButton(onClick = onMenu) { Text("···") }
        }
    }
}

/** Appends the next page of books; does nothing while a page is loading or after the last one. */
internal fun CoroutineScope.loadMoreItems(
    cursor: MutableState<String?>,
    loading: MutableState<Boolean>,
    repository: BooklistRepository,
    booklistId: String,
    items: MutableState<List<BooklistItemDto>>,
    hasMore: MutableState<Boolean>,
    notice: MutableState<String?>,
) = loadMorePage(cursor, loading, items, hasMore, notice, { it.bookId }) {
    // The items response is turned into a Page and deduplicated by bookId; cursor.value is read
    // only when fetch runs, after the guard in loadMorePage has passed.
    repository.items(booklistId, cursor.value, DETAIL_PAGE_SIZE).map { Page(it.items, it.nextCursor) }
}

/** Appends the next page of comments; does nothing while a page is loading or after the last one. */
internal fun CoroutineScope.loadMoreComments(
    cursor: MutableState<String?>,
    loading: MutableState<Boolean>,
    repository: BooklistRepository,
    booklistId: String,
    comments: MutableState<List<BookComment>>,
    hasMore: MutableState<Boolean>,
    notice: MutableState<String?>,
) = loadMorePage(cursor, loading, comments, hasMore, notice, { it.commentId }) {
    // Comments already come as a Page and are deduplicated by commentId.
    repository.comments(booklistId, cursor.value, DETAIL_PAGE_SIZE)
}

/** Fetches the page at [cursor] and appends the entries whose [key] is not shown yet; a failure goes to [notice]. */
private fun <T> CoroutineScope.loadMorePage(
    cursor: MutableState<String?>,
    loading: MutableState<Boolean>,
    entries: MutableState<List<T>>,
    hasMore: MutableState<Boolean>,
    notice: MutableState<String?>,
    key: (T) -> String,
    fetch: suspend () -> ApiResult<Page<T>>,
) {
    // Both guards run and the flag is set synchronously before launch, so a second call made right
    // after the first returns without fetching.
    if (loading.value || !hasMore.value) return
    loading.value = true
    launch {
        when (val result = fetch()) {
            is ApiResult.Success -> {
                // For example, with ids 1 and 2 shown and a page of 2 and 3, only 3 is appended.
                val known = entries.value.map(key).toSet()
                entries.value = entries.value + result.data.items.filter { key(it) !in known }
                cursor.value = result.data.nextCursor
                // A null nextCursor ends paging: hasMore turns false, and later calls return at
                // the guard.
                hasMore.value = result.data.nextCursor != null
            }
            is ApiResult.Failure -> setBooklistDetailScreenNotice(notice, result.error.message)
        }
        // Cleared in both branches so the guard lets the next call through.
        loading.value = false
    }
}

// ── State accessors shared with the extracted handlers ──

internal fun booklistItems(state: MutableState<List<BooklistSummaryDto>>): List<BooklistSummaryDto> = state.value

/**
 * Assigning a new list, not mutating the old one, is what lets Compose see the change and
 * recompose readers.
 */
internal fun setBooklistItems(state: MutableState<List<BooklistSummaryDto>>, value: List<BooklistSummaryDto>) {
    state.value = value
}

internal fun setNotice(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun pickedIds(state: MutableState<Set<String>>): Set<String> = state.value

internal fun togglePicked(state: MutableState<Set<String>>, id: String) {
    // Each call assigns a new set: toggling "a" on {"a"} gives {}, and toggling "b" on {"a"} gives
    // {"a", "b"}.
    state.value = if (id in state.value) state.value - id else state.value + id
}

internal fun setAddToBooklistSheetBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setAddToBooklistSheetMessage(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setAddToBooklistSheetReason(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Selecting the same list twice leaves it selected; the value is replaced, not toggled.
 */
internal fun setAddToBooklistSheetSelected(state: MutableState<ContainingBooklistDto?>, value: ContainingBooklistDto?) {
    state.value = value
}

internal fun setAddToBooklistSheetLists(state: MutableState<List<ContainingBooklistDto>>, value: List<ContainingBooklistDto>) {
    state.value = value
}

internal fun setBooklistDetailScreenEntryBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setBooklistDetailScreenEntryMenu(state: MutableState<BooklistItemDto?>, value: BooklistItemDto?) {
    state.value = value
}

internal fun setBooklistDetailScreenMoveEntry(state: MutableState<BooklistItemDto?>, value: BooklistItemDto?) {
    state.value = value
}

internal fun setBooklistDetailScreenReasonTarget(state: MutableState<BooklistItemDto?>, value: BooklistItemDto?) {
    state.value = value
}

internal fun setBooklistDetailScreenReload(state: MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * loadMorePage writes page-load failures through this setter into the caller's notice state.
 */
internal fun setBooklistDetailScreenNotice(state: MutableState<String?>, value: String?) {
    state.value = value
}
