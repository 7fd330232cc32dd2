/*
 * Builds the bookshelf screen: a top bar, a tab row and a horizontal pager whose three pages show
 * the user's shelf, the filtered library and the user's own booklists. Each page keeps its own
 * Pager and a local loadNext. That function takes a cursor from begin(), runs the repository call
 * through loadPage, and reports success or failure back to the pager. A keyed LaunchedEffect
 * restarts the pager from FIRST_PAGE, and a trailing "more" row fetches further pages as it
 * appears. Batch mode is owned by the home screen and shared with the shelf page, which also holds
 * the selection, removal and error flags that it hands to the removal handler.
 */
package com.valterix.novel.feature.bookshelf

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.data.ShelfRepository
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.data.model.BookshelfItem
import com.valterix.novel.core.data.model.LibraryCategory
import com.valterix.novel.core.data.model.LibraryEntry
import com.valterix.novel.core.data.model.LibrarySort
import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.network.BooklistSummaryDto
import com.valterix.novel.core.prefs.LibraryPreferenceStore
import com.valterix.novel.core.ui.components.AppTopBar
import com.valterix.novel.core.ui.components.BookCard
import com.valterix.novel.core.ui.components.BookCoverPlaceholder
import com.valterix.novel.core.ui.components.BookOrigin
import com.valterix.novel.core.ui.components.EmptyView
import com.valterix.novel.core.ui.components.ErrorView
import com.valterix.novel.core.ui.components.NovelTabRow
import com.valterix.novel.core.ui.components.SearchBarSlot
import com.valterix.novel.core.ui.components.SelectChip
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.booklist.BooklistCard
import com.valterix.novel.feature.discover.ChipRow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Entry order fixes the pager layout: the page index equals the ordinal, so SHELF is page 0,
 * LIBRARY page 1 and BOOKLISTS page 2, and the label is the tab text.
 */
private enum class BookshelfTab(val label: String) {
    SHELF("我的书架"),
    LIBRARY("书库"),
    BOOKLISTS("我的书单"),
}

/**
 * Chip text for each library category. The when is exhaustive, so a new enum entry will not
 * compile until it gets a label.
 */
private fun LibraryCategory.label(): String = when (this) {
    LibraryCategory.ALL -> "全部"
    LibraryCategory.BIAN_BAI -> "变百"
    LibraryCategory.BIAN_JIA -> "变嫁"
    LibraryCategory.BIAN_DAN -> "变单"
    LibraryCategory.PURE_BAI -> "纯百"
    LibraryCategory.OTHER -> "其他"
}

/**
 * Chip text for each sort order, exhaustive over LibrarySort in the same way as the category
 * labels.
 */
internal fun librarySortLabel(sort: LibrarySort): String = when (sort) {
    LibrarySort.UPDATED -> "最近更新"
    LibrarySort.ADDED -> "最新收录"
    LibrarySort.RATING -> "评分最高"
    LibrarySort.WORD_COUNT -> "字数最多"
}

// Accessors of the screen's state holders, shared with the extracted handlers.
internal fun readSelectedIds(state: MutableState<Set<String>>): Set<String> = state.value
internal fun writeSelectedIds(state: MutableState<Set<String>>, value: Set<String>) { state.value = value }
internal fun writeRemoving(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun writeBatchConfirm(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun writeBatchMode(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Reads and writes go through intValue, so writing a new value triggers the shelf page's
 * LaunchedEffect, which is keyed on reloadKey.intValue.
 */
internal fun readReloadKey(state: MutableIntState): Int = state.intValue
internal fun writeReloadKey(state: MutableIntState, value: Int) { state.intValue = value }
internal fun writeActionError(state: MutableState<String?>, value: String?) { state.value = value }

/** The pager's first cursor; begin() needs a non-null one, and it asks for the first page. */
private const val FIRST_PAGE = ""

/** Runs a page request that [pager] began; if it is cancelled, the pager may begin it again. */
private suspend fun <R> loadPage(pager: Pager<*>, request: suspend () -> R): R =
    try {
        // The request runs in the caller's coroutine. Only cancellation is caught; any other
        // exception passes through untouched.
        request()
    } catch (e: CancellationException) {
        // Cancellation arrives here when a keyed LaunchedEffect restarts or the calling row leaves
        // composition, so the pager is told before the exception goes on.
        pager.cancel()
        // Rethrowing lets the cancelled coroutine still end as cancelled instead of returning a
        // value.
        throw e
    }

/**
 * 书架页：「我的书架」（可批量移出）、「书库」（按类型、完结、排序与关键字筛选，分页加载）与
 * 「我的书单」，以及添加站外书籍、待分类书籍入口。
 */
@Composable
fun BookshelfHomeScreen(
    shelfRepository: ShelfRepository,
    bookRepository: BookRepository,
    booklistRepository: BooklistRepository,
    onOpenBooklist: (String) -> Unit,
    libraryPreferenceStore: LibraryPreferenceStore,
    onOpenBookItem: (String) -> Unit,
    onAddExternalBook: () -> Unit,
    onOpenPendingClassification: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Scope tied to this composition, used to animate the pager when a tab is tapped.
    val scope = rememberCoroutineScope()
    val tabs = BookshelfTab.entries
    // The page count comes from the enum, so adding a tab adds a page.
    val pagerState = rememberPagerState { tabs.size }
    // Held here rather than in ShelfPage so that the top bar button, the pager's swipe setting and
    // the shelf page all read one flag.
    val batchMode = remember { mutableStateOf(false) }

    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            AppTopBar(
                title = "书架",
                actions = {
                    if (pagerState.currentPage == BookshelfTab.SHELF.ordinal) {
                        // Toggles batch mode. This button exists only while the shelf page is
                        // current; on the other pages the slot offers adding an external book
                        // instead.
                        TextButton(onClick = { batchMode.value = !batchMode.value }) {
                            Text(if (batchMode.value) "完成" else "管理")
                        }
                    } else {
                        TextButton(onClick = onAddExternalBook) { Text("添加书籍") }
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // position yields a fractional page, for example 1.5 when page 1 is half swiped toward
            // page 2, so the indicator can follow the drag.
            NovelTabRow(
                tabs = tabs.map { it.label },
                selectedIndex = pagerState.currentPage,
                onTabSelected = { index -> scope.launch { scrollBookshelfPager(pagerState, index) } },
                position = { pagerState.currentPage + pagerState.currentPageOffsetFraction },
                applyStatusBarPadding = false,
            )
            // User swiping is turned off while batch mode is on.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
                userScrollEnabled = !batchMode.value,
            ) { page ->
                when (tabs[page]) {
                    // The shelf page receives the MutableState itself, not its value, so it can
                    // read the flag and pass it on to the removal handler.
                    BookshelfTab.SHELF -> ShelfPage(
                        shelfRepository = shelfRepository,
                        batchMode = batchMode,
                        onOpenBookItem = onOpenBookItem,
                    )
                    BookshelfTab.LIBRARY -> LibraryPage(
                        bookRepository = bookRepository,
                        libraryPreferenceStore = libraryPreferenceStore,
                        onOpenBookItem = onOpenBookItem,
                        onOpenPendingClassification = onOpenPendingClassification,
                    )
                    BookshelfTab.BOOKLISTS -> MyBooklistsPage(
                        booklistRepository = booklistRepository,
                        onOpenBooklist = onOpenBooklist,
                    )
                }
            }
        }
    }
}

@Composable
private fun ShelfPage(
    shelfRepository: ShelfRepository,
    batchMode: MutableState<Boolean>,
    onOpenBookItem: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Items are keyed by bookId, the same key the LazyColumn below uses for its rows.
    val pager = remember { Pager<BookshelfItem> { it.bookId } }
    // Each new value of this int reruns the reload effect.
    val reloadKey = remember { mutableIntStateOf(0) }
    val selectedIds = remember { mutableStateOf(emptySet<String>()) }
    // True while a removal is in flight. It disables the remove buttons and stops the dialog from
    // being dismissed.
    val removing = remember { mutableStateOf(false) }
    val showBatchDeleteConfirm = remember { mutableStateOf(false) }
    // A non-null message opens the failure dialog at the bottom of this page.
    val actionError = remember { mutableStateOf<String?>(null) }
    var loadError by remember { mutableStateOf<String?>(null) }

    // Asks the pager for a cursor, fetches up to 20 shelf items, then hands the page or the
    // failure back to the pager. If begin() yields null, no request is made.
    suspend fun loadNext() {
        val cursor = pager.begin() ?: return
        // ifEmpty maps the FIRST_PAGE cursor to null, so the first request carries no cursor;
        // later cursors go out unchanged.
        val result = loadPage(pager) { shelfRepository.getShelf(cursor.ifEmpty { null }, 20) }
        when (result) {
            is ApiResult.Success -> pager.success(result.data)
            is ApiResult.Failure -> {
                // The message is stored before failure(), so the error view that the failed state
                // brings up has text to show.
                loadError = result.error.message
                pager.failure()
            }
        }
    }
    // A new reloadKey value cancels any running load and starts again from the first page. The old
    // error is cleared so a stale message does not reappear.
    LaunchedEffect(reloadKey.intValue) {
        pager.start(FIRST_PAGE)
        loadError = null
        loadNext()
    }
    // Leaving batch mode drops the selection.
    LaunchedEffect(batchMode.value) { if (!batchMode.value) selectedIds.value = emptySet() }

    // Pager state is read on each composition. Its items, failed and reachedEnd fields choose
    // between the full error view, the empty view and the list.
    val state = pager.state
    Column(modifier = Modifier.fillMaxSize()) {
        Box(modifier = Modifier.weight(1f)) {
            when {
                // The full-screen error appears only when nothing has loaded yet. A failure after
                // some pages shows instead as a compact row at the end of the list.
                state.items.isEmpty() && state.failed -> ErrorView(
                    message = loadError ?: "加载失败",
                    onRetry = {
                        pager.retry()
                        scope.launch { loadNext() }
                    },
                    modifier = Modifier.fillMaxSize(),
                )
                // The empty view needs the end to be reached with no items. An empty list that has
                // not reached its end falls to the list branch and shows the loading row.
                state.items.isEmpty() && state.reachedEnd -> EmptyView(
                    message = "书架还是空的",
                    modifier = Modifier.fillMaxSize(),
                    hint = "在书籍详情页点「加入书架」",
                )
                else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    items(state.items, key = { it.bookId }) { item ->
                        val onToggle = remember(item, selectedIds) { BookshelfItemSelectionToggle(item, selectedIds) }
                        ShelfRow(
                            item = item,
                            batchMode = batchMode.value,
                            selected = item.bookId in selectedIds.value,
                            onClick = if (batchMode.value) onToggle else ({ onOpenBookItem(item.bookId) }),
                        )
                        HorizontalDivider(color = NovelTheme.extended.divider)
                    }
                    // A failed state replaces the loading row, so no further page is requested
                    // until the user retries.
                    if (state.failed) {
                        item(key = "failed") {
                            ErrorView(
                                message = loadError ?: "加载失败",
                                onRetry = {
                                    pager.retry()
                                    scope.launch { loadNext() }
                                },
                                compact = true,
                            )
                        }
                    } else if (!state.reachedEnd) {
                        // The row stays while its page loads; leaving the list is what cancels the load.
                        item(key = "more") {
                            // Keyed on the item count. Each page that grows the list gives this
                            // effect a new key, which starts the request for the following page.
                            LaunchedEffect(state.items.size) { loadNext() }
                            LibraryMessage("正在加载书目…", error = false)
                        }
                    }
                    item(key = "end") { Spacer(Modifier.height(NovelSpacing.s4)) }
                }
            }
        }
        // The selection bar shows only in batch mode, with the selected count and the remove
        // action.
        if (batchMode.value) {
            Surface(tonalElevation = 3.dp) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("已选 ${selectedIds.value.size} 本", modifier = Modifier.weight(1f), color = NovelTheme.extended.textMid)
                    // Disabled when the selection is empty or a removal is running, so the confirm
                    // dialog cannot open with nothing to remove.
                    TextButton(
                        onClick = { showBatchDeleteConfirm.value = true },
                        enabled = selectedIds.value.isNotEmpty() && !removing.value,
                    ) { Text("移出书架") }
                }
            }
        }
    }

    if (showBatchDeleteConfirm.value) {
        // A tap outside the dialog or the back action closes it only when no removal is running.
        AlertDialog(
            onDismissRequest = { if (!removing.value) showBatchDeleteConfirm.value = false },
            title = { Text("移出书架") },
            text = { Text("确定把选中的 ${selectedIds.value.size} 本书移出书架吗？") },
            confirmButton = {
                TextButton(
                    onClick = {
                        writeRemoving(removing, true)
                        scope.launch {
                            // removing was already set to true before this coroutine starts, so
                            // the buttons disable on this frame and a second tap cannot launch a
                            // second removal.
                            removeSelectedShelfItems(
                                shelfRepository, selectedIds, removing, showBatchDeleteConfirm,
                                batchMode, reloadKey, actionError,
                            )
                        }
                    },
                    enabled = !removing.value,
                ) { Text(if (removing.value) "移出中…" else "移出") }
            },
            dismissButton = {
                TextButton(onClick = { showBatchDeleteConfirm.value = false }, enabled = !removing.value) { Text("再想想") }
            },
        )
    }
    // The failure dialog shows while a message is set. Both ways of closing it clear the message
    // through writeActionError.
    actionError.value?.let { message ->
        AlertDialog(
            onDismissRequest = { writeActionError(actionError, null) },
            title = { Text("操作未成功") },
            text = { Text(message) },
            confirmButton = { TextButton(onClick = { writeActionError(actionError, null) }) { Text("知道了") } },
        )
    }
}

@Composable
private fun ShelfRow(
    item: BookshelfItem,
    batchMode: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The whole row is clickable, so a tap anywhere toggles the selection in batch mode or opens
    // the book otherwise.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (batchMode) {
            // The checkbox ignores the new checked value and calls the same onClick, so only the
            // selection set decides what shows as checked.
            Checkbox(checked = selected, onCheckedChange = { onClick() })
        }
        // The cover is a fixed 45 by 60 dp, a 3:4 ratio.
        BookCoverPlaceholder(title = item.title, width = 45.dp, height = 60.dp, coverUrl = item.coverUrl)
        Spacer(Modifier.width(NovelSpacing.s3))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                item.title,
                color = NovelTheme.extended.textHi,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The author line is left out when author is null.
            item.author?.let {
                Text(it, color = NovelTheme.extended.textLow, style = MaterialTheme.typography.bodySmall, maxLines = 1)
            }
        }
    }
}

@Composable
private fun LibraryPage(
    bookRepository: BookRepository,
    libraryPreferenceStore: LibraryPreferenceStore,
    onOpenBookItem: (String) -> Unit,
    onOpenPendingClassification: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Null until the saved category has been read. Loading waits for it, so the first request uses
    // the stored choice.
    var category by remember { mutableStateOf<LibraryCategory?>(null) }
    var finishedOnly by remember { mutableStateOf(false) }
    var sort by remember { mutableStateOf(LibrarySort.UPDATED) }
    var query by remember { mutableStateOf("") }
    // query changes on every keystroke. Only submittedQuery feeds the load, and it changes only
    // when a search is submitted.
    var submittedQuery by remember { mutableStateOf("") }
    var loadError by remember { mutableStateOf<String?>(null) }
    val pager = remember { Pager<LibraryEntry> { it.book.bookId } }
    // Starts at 0 and is set once from the count request. A failed request also gives 0, which
    // shows the plain pending link.
    val pendingCount by produceState(0) { value = bookRepository.pendingClassificationCount().getOrNull() ?: 0 }

    // A missing stored category falls back to ALL. Setting it ends the null state, which lets
    // loading begin.
    LaunchedEffect(Unit) { category = libraryPreferenceStore.readCategory() ?: LibraryCategory.ALL }

    suspend fun loadNext() {
        // Returns at once while the category is unknown. The other filters are read at call time,
        // and the filters this screen does not offer are passed as null.
        val selected = category ?: return
        val cursor = pager.begin() ?: return
        val result = loadPage(pager) {
            fetchLibraryPage(
                repository = bookRepository,
                query = submittedQuery,
                category = selected,
                finishedOnly = finishedOnly,
                serialStatus = null,
                platform = null,
                updatedWithinDays = null,
                wordRange = null,
                sort = sort,
                cursor = cursor.ifEmpty { null },
            )
        }
        when (result) {
            is ApiResult.Success -> pager.success(result.data)
            is ApiResult.Failure -> {
                loadError = result.error.message
                pager.failure()
            }
        }
    }
    // Any filter change or submitted search cancels the running load and restarts from the first
    // page. While the category is still null, the effect does nothing.
    LaunchedEffect(category, finishedOnly, sort, submittedQuery) {
        if (category == null) return@LaunchedEffect
        pager.start(FIRST_PAGE)
        loadError = null
        loadNext()
    }

    val state = pager.state
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // The filters are the first list item, so they scroll away with the results.
        item(key = "filters") {
            Column(
                modifier = Modifier.padding(vertical = NovelSpacing.s2),
                verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
            ) {
                SearchBarSlot(
                    query = query,
                    onQueryChange = { query = it },
                    onSearch = { submittedQuery = query },
                    modifier = Modifier.padding(horizontal = NovelDimens.gutter),
                )
                ChipRow {
                    // Picking a category updates the list at once and stores the choice in the
                    // background, so the next visit starts with it.
                    LibraryCategory.entries.forEach { option ->
                        SelectChip(
                            text = option.label(),
                            selected = option == category,
                            onClick = {
                                category = option
                                scope.launch { writeLibraryCategory(libraryPreferenceStore, option) }
                            },
                            compact = true,
                        )
                    }
                }
                ChipRow {
                    LibrarySort.entries.forEach { option ->
                        SelectChip(text = LibrarySortLabel(option), selected = option == sort, onClick = { sort = option }, compact = true)
                    }
                    SelectChip(text = "只看完结", selected = finishedOnly, onClick = { finishedOnly = !finishedOnly }, compact = true)
                }
                // A positive pending count gets a prominent link that shows the number. With a
                // count of 0, a quieter link to the same screen is shown.
                if (pendingCount > 0) {
                    Text(
                        "有 $pendingCount 本书等待大家确认类型 ›",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = onOpenPendingClassification)
                            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s1),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                } else {
                    Text(
                        "待分类书籍 ›",
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = onOpenPendingClassification)
                            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s1),
                        color = NovelTheme.extended.textLow,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        // Rows are addressed by index and keyed by bookId. The content function receives the whole
        // list together with the index.
        items(state.items.size, key = { state.items[it].book.bookId }) { index ->
            LibraryPageItemContent(items = state.items, index = index, onOpenBook = { onOpenBookItem(it.book.bookId) })
        }
        when {
            // Branches are checked in order: unknown category, then failure, then more to load,
            // then empty. So the "no matching books" line appears only after the end is reached
            // with no items and no error.
            category == null -> item(key = "loading") { LibraryMessage("正在加载书目…", error = false) }
            state.failed -> item(key = "failed") {
                ErrorView(
                    message = loadError ?: "加载失败",
                    onRetry = {
                        pager.retry()
                        scope.launch { loadNext() }
                    },
                    compact = true,
                )
            }
            // Same growing-key pattern as on the shelf page: each appended page triggers the
            // request for the next one.
            !state.reachedEnd -> item(key = "more") {
                LaunchedEffect(state.items.size) { loadNext() }
                LibraryMessage("正在加载书目…", error = false)
            }
            state.items.isEmpty() -> item(key = "empty") { LibraryMessage("没有符合条件的书", error = false) }
        }
        // Fixed gap at the end of the list.
        item(key = "end") { Spacer(Modifier.height(NovelSpacing.s4)) }
    }
}

@Composable
private fun MyBooklistsPage(
    booklistRepository: BooklistRepository,
    onOpenBooklist: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val pager = remember { Pager<BooklistSummaryDto> { it.booklistId } }
    var loadError by remember { mutableStateOf<String?>(null) }

    // Same flow as the shelf page, but the reply's items and nextCursor are wrapped into a Page
    // before they go to the pager.
    suspend fun loadNext() {
        val cursor = pager.begin() ?: return
        when (val result = loadPage(pager) { booklistRepository.mine(cursor.ifEmpty { null }, 20) }) {
            is ApiResult.Success -> pager.success(Page(result.data.items, result.data.nextCursor))
            is ApiResult.Failure -> {
                loadError = result.error.message
                pager.failure()
            }
        }
    }
    // Keyed on the repository, so the list loads once and starts over only if a different
    // repository instance is passed.
    LaunchedEffect(booklistRepository) {
        pager.start(FIRST_PAGE)
        loadNext()
    }

    val state = pager.state
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        items(state.items, key = { it.booklistId }) { item ->
            BooklistCard(item = item, onOpen = { onOpenBooklist(item.booklistId) })
        }
        when {
            state.failed -> item(key = "failed") {
                ErrorView(
                    message = loadError ?: "加载失败",
                    onRetry = {
                        pager.retry()
                        scope.launch { loadNext() }
                    },
                    compact = true,
                )
            }
            !state.reachedEnd -> item(key = "more") {
                LaunchedEffect(state.items.size) { loadNext() }
                LibraryMessage("正在加载书单…", error = false)
            }
            // The empty view shows only after the end is reached with nothing loaded and no
            // failure.
            state.items.isEmpty() -> item(key = "empty") {
                EmptyView(message = "还没有书单", hint = "在书籍详情页可以把书加入新书单")
            }
        }
        item(key = "end") { Spacer(Modifier.height(NovelSpacing.s4)) }
    }
}

/** One library book as a card; tapping opens it. */
@Composable
internal fun LibraryBookCard(
    entry: LibraryEntry,
    onOpen: (LibraryEntry) -> Unit,
) {
    // Maps the book's fields onto BookCard; the average and the count come from the book's rating
    // summary.
    val book = entry.book
    // origin is ORIGINAL only for original books and null otherwise. A tap passes the whole entry,
    // not just the book, back to the caller.
    BookCard(
        title = book.title,
        author = book.author,
        genre = book.genre,
        modifier = Modifier.padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s1),
        coverUrl = book.coverUrl,
        wordCount = book.wordCount,
        wordCountSource = book.wordCountSource,
        rating = book.ratingSummary.average,
        ratingCount = book.ratingSummary.count,
        sourcePlatform = book.sourcePlatform,
        origin = if (book.isOriginal) BookOrigin.ORIGINAL else null,
        summary = book.summary,
        onClick = { onOpen(entry) },
    )
}

/** A line of the library list: a loading note or an error. */
@Composable
internal fun LibraryMessage(text: String, error: Boolean) {
    // Error lines use the theme's error colour, and all other lines use the low-emphasis text
    // colour.
    Text(
        text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(NovelSpacing.s4),
        color = if (error) MaterialTheme.colorScheme.error else NovelTheme.extended.textLow,
        style = MaterialTheme.typography.bodySmall,
    )
}
