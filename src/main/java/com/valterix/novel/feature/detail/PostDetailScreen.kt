/*
 * Shows one community post with its floors and wires every action on it. loadPostDetail fills
 * rememberPostDetailState with the header and content, while separate effects load moderation
 * rights, move targets and booklist cards. Floors from the first page or a focus window, plus
 * earlier and later pages, are merged by reply id and ordered by floor, then filtered and sorted
 * for display. firstFloorItemIndex counts the rows ahead of the floors so scrolling helpers can
 * find a floor. Replies from the composer and the sub-reply sheet go through ReplyPublishQueue,
 * and a watcher clears the local draft and bumps refreshCount on success.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.style.TextAlign
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.data.CommunityRepository
import com.valterix.novel.core.data.ModerationRepository
import com.valterix.novel.core.data.PostWriteRepository
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.network.FloorBooklistCardDto
import com.valterix.novel.core.prefs.DraftStore
import com.valterix.novel.core.prefs.PostDraft
import com.valterix.novel.core.prefs.PostDraftBook
import com.valterix.novel.core.ui.components.CenterToast
import com.valterix.novel.core.ui.components.ErrorView
import com.valterix.novel.core.ui.components.LoadingView
import com.valterix.novel.core.ui.components.ModerationActionDialog
import com.valterix.novel.core.ui.components.ModerationActionKind
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/** Floors fetched per page when paging down or up. */
private const val FLOOR_PAGE_SIZE = 20

/**
 * 帖子详情：主楼、楼层（分页、只看楼主、排序、热门回复）、楼中楼、点赞、回复（图片/推书/书单）、打赏、举报、
 * 版主管理，以及从消息或历史跳转时定位到指定楼层或回复。
 *
 * [reloadToken] changes after a like elsewhere settles, which reloads the post.
 */
@Composable
fun PostDetailScreen(
    postId: String,
    onBack: () -> Unit,
    focusReplyId: String? = null,
    focusFloorNo: Int? = null,
    postLoader: (suspend (String) -> PostDetailHeader?)? = null,
    refreshLoader: (suspend (String) -> ApiResult<PostDetailContent>)? = null,
    contentLoader: (suspend (String) -> PostDetailContent?)? = null,
    reloadToken: Int = 0,
    onToggleLike: (liked: Boolean, targetType: String, targetId: String) -> Unit = { _, _, _ -> },
    booklistCardsLoader: (suspend (String) -> Map<String, List<FloorBooklistCardDto>>)? = null,
    communitiesLoader: suspend () -> List<Pair<String, String>> = ::emptyPairList,
    postWriteRepository: PostWriteRepository? = null,
    moderationRepository: ModerationRepository? = null,
    booklistRepository: BooklistRepository? = null,
    bookSearcher: BookSearcher? = null,
    reportSubmitter: ReportSubmitter = noOpReportSubmitter,
    draftStore: DraftStore? = null,
    replyQueue: ReplyPublishQueue = ReplyPublishQueue.shared,
    onOpenBooklist: ((String) -> Unit)? = null,
    onMessage: (String) -> Unit = {},
) {
    val extended = NovelTheme.extended
    // uiState holds the load results, paging, composer target, moderation state and toasts for
    // postId; the helpers below read and write its fields.
    val uiState = rememberPostDetailState(postId)
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    // An uploader exists only when a write repository is given; without one, the composer offers
    // no image tool.
    val uploader = remember(postWriteRepository) { postWriteRepository?.let(::RepositoryImageUploader) }
    // Bumped by a user refresh and after a reply or moderation action; each bump reloads the post.
    var refreshCount by remember(postId) { mutableIntStateOf(0) }
    // Bumping the counter reruns both the post load and the booklist-card load.
    val refresh: () -> Unit = { refreshCount++ }

    // Until the first load ends the page shows the spinner rather than the error.
    var attempted by remember(postId) { mutableStateOf(false) }
    // Reruns on a new post, a new reloadToken from outside, or a refresh. attempted is set after
    // the first run ends, whatever its outcome.
    LaunchedEffect(postId, reloadToken, refreshCount) {
        loadPostDetail(uiState, postLoader, postId, refreshLoader, contentLoader)
        attempted = true
    }

    val header = uiState.header
    val content = uiState.loadedContent
    // Empty until the header loads; the moderation effect keyed on it runs again once the real
    // community id arrives.
    val communityId = header?.communityId.orEmpty()
    LaunchedEffect(communityId, moderationRepository) { loadMyModeration(uiState, moderationRepository, communityId) }
    // False until loadMyModeration fills myModeration, so every manage and ban entry stays hidden
    // until then. Move targets are reloaded whenever this value changes.
    val canModerate = uiState.myModeration?.canModerate == true
    LaunchedEffect(canModerate, communityId) { loadMoveTargets(canModerate, uiState, communitiesLoader, communityId) }

    val booklistCardsByReply = remember(postId) { mutableStateOf<Map<String, List<FloorBooklistCardDto>>>(emptyMap()) }
    // Booklist cards load per post and again on each refresh, keyed by reply id in the map.
    LaunchedEffect(postId, refreshCount) { loadBooklistCardsByReply(booklistCardsLoader, postId, booklistCardsByReply) }

    // Reply outcomes: clear the composer or sheet and reload; a failed draft comes back into the
    // composer when the page opens again.
    val localDraft = remember(postId) { mutableStateOf<PostDraft?>(null) }
    LaunchedEffect(postId) {
        // Keyed on postId only, so the watcher runs for as long as this post is shown.
        ReplyResultWatcher(replyQueue, postId, uiState, draftStore) {
            localDraft.value = null
            refresh()
        }.watch()
    }
    LaunchedEffect(postId) { FailedReplyRestorer(replyQueue, postId, uiState).restore() }

    // One stored draft per post, so replies to different posts do not share text.
    val replyDraftKey = "reply:$postId"
    val composerOpen = uiState.composerTarget != null
    val draftLoaded = remember(postId) { mutableStateOf(false) }
    // Reruns when the composer opens or closes. draftLoaded gates the composer below, so the
    // composer waits for this load.
    LaunchedEffect(composerOpen) { PostDraftLoader(composerOpen, draftStore, replyDraftKey, draftLoaded, localDraft).load() }
    // Each change to the local draft restarts this effect with the new value, which is handed to
    // DraftSaver.
    LaunchedEffect(localDraft.value) { DraftSaver(draftStore, replyDraftKey, localDraft).save() }

    // Focus on a floor or reply given by a notification or the history.
    val focusHandled = remember(postId) { mutableStateOf(false) }
    val focusNotice = remember(postId) { mutableStateOf<String?>(null) }
    val focusFloorReplyId = remember(postId) { mutableStateOf<String?>(null) }
    val highlightReplyId = remember(postId) { mutableStateOf<String?>(null) }
    // A floor outside the first page is shown in a window of floors around it.
    val windowMode = remember(content) {
        // Example: focusFloorNo 57 with a first page of floors 2 to 21 turns window mode on. A
        // focus of 0, a negative focus or no focus keeps it off. Recomputed whenever content
        // changes.
        val target = focusFloorNo?.takeIf { it > 0 }
        content != null && target != null && content.replies.none { it.floorNoValue == target }
    }

    // Keyed on postId, so filter, sort, hot-card state, open sheets and tip dialogs reset for a
    // new post.
    var onlyOp by remember(postId) { mutableStateOf(false) }
    var sort by remember(postId) { mutableStateOf(FloorSort.FLOOR_ASC) }
    var hotExpanded by remember(postId) { mutableStateOf(false) }
    var sheetFloorId by remember(postId) { mutableStateOf<String?>(null) }
    var sheetFocusChildId by remember(postId) { mutableStateOf<String?>(null) }
    // tipDetailScope opens the tip records first. Their 我要打赏 button hands the same scope to
    // tipScope, which opens TipDialog.
    var tipScope by remember(postId) { mutableStateOf<TipScope?>(null) }
    var tipDetailScope by remember(postId) { mutableStateOf<TipScope?>(null) }
    var viewerUris by remember { mutableStateOf<List<String>>(emptyList()) }
    var viewerIndex by remember { mutableIntStateOf(0) }
    // Shared by the main floor, the floors and the comment previews; setting a non-empty list
    // opens ImageViewerDialog.
    val openImage: (List<String>, Int) -> Unit = { uris, index ->
        viewerIndex = index
        viewerUris = uris
    }
    // The child id is set before the floor id, so the sheet, which opens once sheetFloorId is set,
    // already has its focus target.
    val openSubReplySheet: (String, String?) -> Unit = { floorId, childId ->
        sheetFocusChildId = childId
        sheetFloorId = floorId
    }

    // The first page (or the window), with the earlier and later pages loaded since, in floor order.
    val mergedReplies = remember(content, uiState.windowFloors, uiState.earlierFloors, uiState.extraFloors) {
        // Example: earlier floors 5–6, base floors 7–10 and extra floors 10–11 merge into 5–11
        // with floor 10 once. distinctBy keeps the first copy of each replyId before the sort.
        val base = uiState.windowFloors ?: content?.replies.orEmpty()
        (uiState.earlierFloors + base + uiState.extraFloors)
            .distinctBy { it.replyId }
            .sortedWith(FloorNoCompareComparator())
    }
    val shownReplies = remember(mergedReplies, onlyOp, sort) {
        // Only-OP keeps the post author's floors. The sort then orders by floor ascending or
        // descending, or by likes for HOT.
        val filtered = if (onlyOp) mergedReplies.filter { it.isOp } else mergedReplies
        when (sort) {
            FloorSort.FLOOR_ASC -> filtered.sortedWith(FloorNoSortComparator())
            FloorSort.FLOOR_DESC -> filtered.sortedWith(FloorNoDescendingComparator())
            FloorSort.HOT -> filtered.sortedWith(LikeCountDescendingComparator())
        }
    }
    // Hot floors come from the full merged list, not the filtered one, and leave out deleted
    // floors and floors with no likes.
    val hotFloors = remember(mergedReplies) {
        mergedReplies.filter { !it.deleted && it.likeCount > 0 }.sortedWith(LikeCountDescendingComparator())
    }
    // The hot card is hidden in only-OP mode, under the HOT sort, and when no floor has likes.
    val showHot = !onlyOp && sort != FloorSort.HOT && hotFloors.isNotEmpty()
    // After the merge's sort, the first reply has the lowest floor number. With no floors loaded
    // this is null, which counts as floor 2 and hides the earlier-floors row. firstFloorItemIndex
    // is the first floor's position in the LazyColumn: 2 with neither optional row, 4 with both
    // the hot card and the earlier row.
    val earliestLoadedFloorNo = mergedReplies.firstOrNull()?.floorNoValue
    // Floor 1 is the main floor, so replies start at floor 2.
    val showEarlierFloorsEntry = windowMode && (earliestLoadedFloorNo ?: 2) > 2
    // main floor, hot card, toolbar and the earlier-floors row come before the floors.
    val firstFloorItemIndex = 2 + (if (showHot) 1 else 0) + (if (showEarlierFloorsEntry) 1 else 0)

    if (content != null) {
        // Runs when content or the window changes. mergedReplies is this composition's value, so a
        // window loaded during one run is seen only by the next. If loadWindowFloors fills
        // windowFloors, that change triggers the next run.
        LaunchedEffect(content, uiState.windowFloors) {
            loadWindowFloors(windowMode, uiState, focusFloorNo, content, focusNotice)
            locateFocusedReply(
                focusReplyId, focusFloorNo, windowMode, uiState, mergedReplies, content, mergedReplies.size,
                openSubReplySheet, focusHandled, focusNotice, focusFloorReplyId, highlightReplyId,
            )
        }
    }
    LaunchedEffect(focusFloorReplyId.value, shownReplies) {
        // Reruns when the focused floor or the shown list changes; firstFloorItemIndex turns a
        // position among the floors into a list item index.
        scrollToFocusedFloor(shownReplies, focusFloorReplyId, listState, firstFloorItemIndex)
    }

    val loadMoreFloors: () -> Unit = {
        content?.let {
            // The next page starts after the highest loaded floor, or after floor 1 when none are
            // loaded.
            detailLoadMoreFloors(
                uiState, scope, it.floorPageLoader, mergedReplies.lastOrNull()?.floorNoValue ?: 1,
                mergedReplies.size, FLOOR_PAGE_SIZE,
            )
        }
    }
    val loadEarlierFloors: () -> Unit = {
        content?.let {
            // Earlier pages go before earliestLoadedFloorNo; listState and firstFloorItemIndex are
            // passed along so the list can keep its place.
            detailLoadEarlierFloors(uiState, scope, it.floorPageLoader, listState, earliestLoadedFloorNo, firstFloorItemIndex, FLOOR_PAGE_SIZE)
        }
    }
    // The observer below lives while the earlier-floors row is shown. Reading through this holder,
    // it calls the newest loader, whose captured floor numbers change with each load.
    val loadEarlierFloorsState = rememberUpdatedState(loadEarlierFloors)
    val wasAboveFloorBlock = remember(postId) { mutableStateOf(false) }
    LaunchedEffect(showEarlierFloorsEntry) {
        // Restarts whenever the earlier-floors row appears or disappears.
        observeEarlierFloorsEntry(showEarlierFloorsEntry, wasAboveFloorBlock, listState, firstFloorItemIndex, loadEarlierFloorsState)
    }
    // Reruns whenever uiState.pendingPrependScroll changes.
    LaunchedEffect(uiState.pendingPrependScroll) { applyPendingPrependScroll(uiState, listState) }

    val userRefresh: () -> Unit = {
        if (!uiState.loading) {
            uiState.userRefresh = true
            refresh()
        }
    }
    // A drag past the end pages on, or looks for new floors once none are left.
    val footerAction = rememberUpdatedState(loadMoreFloors)
    // Remembered per post with the updated footer holder, so the connection keeps working across
    // recompositions without being rebuilt.
    val overScroll = remember(postId) { FloorOverScrollConnection(userRefresh, footerAction) }

    // One floor renderer serves both the list and the hot card; flat is passed through to
    // ReplyFloor.
    val renderFloor: @Composable (PostReplyContent, Boolean) -> Unit = { floor, flat ->
        ReplyFloor(
            floorNo = floor.floorNo,
            replyId = floor.replyId,
            nick = floor.nick,
            authorPublicId = floor.authorPublicId,
            authorAvatarUrl = floor.authorAvatarUrl,
            level = floor.level,
            time = floor.time,
            body = floor.body,
            mentions = floor.mentions,
            likeCount = floor.likeCount,
            badgeItems = floor.authorBadgeItems,
            roles = floor.roles,
            isOp = floor.isOp,
            badges = floor.badges,
            books = floor.books,
            booklistCards = booklistCardsByReply.value[floor.replyId].orEmpty(),
            onOpenBooklist = onOpenBooklist,
            images = floor.images,
            onOpenImage = openImage,
            children = floor.children,
            childTotal = floor.childTotal,
            onReplyFloor = {
                uiState.replyError = null
                uiState.composerTarget = ReplyTarget("回复楼层 ${floor.floorNo}", floor.replyId, null, null, floor.floorNo)
            },
            onOpenSheet = { openSubReplySheet(floor.replyId, null) },
            onOpenChildInSheet = { child -> openSubReplySheet(floor.replyId, child.replyId) },
            highlight = floor.replyId == highlightReplyId.value,
            isLiked = floor.isLiked,
            onToggleLike = { onToggleLike(floor.isLiked, CommunityRepository.LIKE_TARGET_FLOOR, floor.replyId) },
            onReward = { tipDetailScope = TipScope(floor.replyId, true, floor.floorNo, "${floor.floorNo} · ${floor.nick}") },
            tipAmount = floor.tipAmount,
            reportSubmitter = reportSubmitter,
            onManage = if (canModerate) {
                { uiState.manageTarget = FloorModTarget(false, floor.replyId, floor.floorNo) }
            } else {
                // null hides the manage entry for users who cannot moderate; onBanBook follows the
                // same rule.
                null
            },
            onBanBook = if (canModerate) {
                { book -> uiState.banTarget = book }
            } else {
                null
            },
            deleted = floor.deleted,
            flat = flat,
        )
    }

    Box(modifier = Modifier.fillMaxSize().background(extended.bgApp)) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The section thumb shows before the title only when the header has a typeTag.
            ScreenBar(
                title = "帖子详情",
                onBack = onBack,
                titleLeading = header?.typeTag?.let { section -> @Composable { CommunityThumb(section) } },
            )
            Box(modifier = Modifier.weight(1f)) {
                if (content == null) {
                    // Before the first load ends, the spinner shows even when nothing is loading.
                    // After it, no content means the error view, whose retry calls refresh.
                    if (uiState.loading || !attempted) {
                        LoadingView(message = "正在加载帖子…")
                    } else {
                        ErrorView(message = "帖子加载失败，请检查网络后重试", onRetry = refresh)
                    }
                } else {
                    // nestedScroll hands drags past the list's ends to overScroll, which was built
                    // with userRefresh and the footer action.
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize().nestedScroll(overScroll),
                    ) {
                        // The leading rows have fixed keys; their count ahead of the floors must
                        // match firstFloorItemIndex.
                        item(key = "main-floor") {
                            MainPostFloor(
                                content = content.main,
                                header = header,
                                onOpenImage = openImage,
                                onManage = if (canModerate) {
                                    { uiState.manageTarget = FloorModTarget(true, postId, null) }
                                } else {
                                    null
                                },
                                onBanBook = if (canModerate) {
                                    { book -> uiState.banTarget = book }
                                } else {
                                    null
                                },
                                // The main floor's cards are filed under an empty reply id.
                                booklistCards = booklistCardsByReply.value[""].orEmpty(),
                                onOpenBooklist = onOpenBooklist,
                            )
                        }
                        if (showHot) {
                            item(key = "hot-replies") {
                                HotRepliesCard(hotFloors, hotExpanded, { hotExpanded = !hotExpanded }, renderFloor)
                            }
                        }
                        item(key = "reply-toolbar") {
                            ReplyToolbar(onlyOp, sort, { onlyOp = it }, { sort = it })
                        }
                        if (showEarlierFloorsEntry) {
                            item(key = "earlier-floors") {
                                LoadEarlierFloorsRow(uiState.loadingEarlierFloors, loadEarlierFloors)
                            }
                        }
                        // Shown only when the only-OP filter leaves nothing; with the filter off,
                        // an empty list shows no hint.
                        if (onlyOp && shownReplies.isEmpty()) {
                            item(key = "reply-empty") { ReplyEmptyHint() }
                        }
                        // Floors are keyed by replyId, so each keeps its item state as pages merge
                        // in.
                        itemsIndexed(shownReplies, key = { _, reply -> reply.replyId }) { _, reply ->
                            renderFloor(reply, false)
                        }
                        item(key = "floor-footer") {
                            Column {
                                uiState.floorLoadError?.let {
                                    Text(
                                        it,
                                        modifier = Modifier.fillMaxWidth().padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s1),
                                        color = extended.error,
                                        textAlign = TextAlign.Center,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                                // Hidden in only-OP mode. A remainingCount of 7 gives the hint 还有
                                // 7 层未加载; zero or less gives none. Load and refresh both call
                                // loadMoreFloors.
                                FloorLoadMoreSection(
                                    visible = !onlyOp,
                                    hasMore = uiState.hasMoreFloors,
                                    loading = uiState.loadingMoreFloors,
                                    newFloorHint = uiState.remainingCount.takeIf { it > 0 }?.let { "还有 $it 层未加载" },
                                    onLoadMore = loadMoreFloors,
                                    onRefresh = loadMoreFloors,
                                )
                            }
                        }
                    }
                }
            }
            if (content != null) {
                // The bar acts on the post itself. Its reply action clears the old error and opens
                // the composer with a post-level target.
                PostBottomBar(
                    likeCount = content.main.likeCount,
                    isLiked = content.main.likedByMe,
                    onToggleLike = { onToggleLike(content.main.likedByMe, CommunityRepository.LIKE_TARGET_POST, postId) },
                    reportTargetId = postId,
                    reportSubmitter = reportSubmitter,
                    reportTargetLabel = header?.title ?: content.main.title,
                    onOpenComposer = {
                        uiState.replyError = null
                        uiState.composerTarget = ReplyTarget("回复帖子", null, null, null, null)
                    },
                    onReward = { tipDetailScope = TipScope(null, false, null, header?.title ?: content.main.title) },
                    tipAmount = content.main.tipAmount,
                )
            }
        }
        // One toast at a time, in order of precedence: moderation message, then refresh hint, then
        // focus notice. Dismissing clears the one shown, which lets the next in line appear.
        val toast = uiState.moderationToast ?: uiState.refreshHint ?: focusNotice.value
        CenterToast(
            text = toast,
            onDismiss = {
                when {
                    uiState.moderationToast != null -> uiState.moderationToast = null
                    uiState.refreshHint != null -> uiState.refreshHint = null
                    else -> focusNotice.value = null
                }
            },
        )
    }

    // The composer opens once the stored draft has been read, so it starts from that draft.
    val target = uiState.composerTarget
    // With a draft store, the composer waits until draftLoaded; without one, it opens at once.
    if (target != null && (draftLoaded.value || draftStore == null)) {
        // A restored failed reply wins over the saved draft for text, images and books; booklists
        // come only from the saved draft. Saved images were kept as remote URLs, so they come back
        // as already uploaded, with the URL as both uri and remote address.
        val restored = uiState.restoredDraft
        val saved = localDraft.value
        ReplyComposerSheet(
            target = target,
            bookSearcher = bookSearcher,
            booklistRepository = booklistRepository,
            isWater = header?.typeTag == CommunitySection.SHUIQU,
            onDismiss = {
                uiState.composerTarget = null
                uiState.clearRestoredDraft()
                localDraft.value?.let { pending ->
                    scope.launch { PendingDraftPersister(pending, draftStore, replyDraftKey).persist() }
                }
            },
            onPublish = { text, images, books, replyToReplyId, booklists ->
                // Drops the draft's pending save, so it cannot land after the sent reply clears it.
                localDraft.value = null
                detailSubmitReply(uiState, replyQueue, postWriteRepository, postId, text, images, books, replyToReplyId, booklists)
            },
            uploader = uploader,
            submitting = uiState.replySubmitting,
            errorMessage = uiState.replyError,
            initialText = restored?.text ?: saved?.content.orEmpty(),
            initialImages = restored?.images ?: saved?.imageUris.orEmpty().map { ReplyImage(it, 1f, it, false, null) },
            initialBooks = restored?.books ?: saved?.books.orEmpty().map(::toDraftBookCard),
            initialBooklists = saved?.booklists.orEmpty(),
            onDraftChange = { text, images, books, booklists ->
                localDraft.value = PostDraft(
                    title = "",
                    content = text,
                    imageUris = images.mapNotNull { it.remoteUrl },
                    books = books.map { PostDraftBook(it.book.bookId, it.book.title, it.book.author, it.reason, it.book.coverUrl) },
                    booklists = booklists,
                    savedAtEpochMs = System.currentTimeMillis(),
                )
            },
        )
    }

    // The sheet's floor is looked up in the merged list on every composition; if a reload no
    // longer contains it, the sheet is not shown.
    val sheetFloor = sheetFloorId?.let { id -> mergedReplies.firstOrNull { it.replyId == id } }
    if (content != null && sheetFloor != null) {
        SubReplySheet(
            floor = sheetFloor,
            loader = content.loadMoreReplies,
            onDismiss = {
                sheetFloorId = null
                uiState.sheetReplyError = null
            },
            focusChildId = sheetFocusChildId,
            refreshToken = uiState.sheetRefreshToken,
            submitting = uiState.sheetSubmitting,
            submitError = uiState.sheetReplyError,
            onToggleChildLike = { child -> onToggleLike(child.likedByMe, CommunityRepository.LIKE_TARGET_FLOOR, child.replyId) },
            onToggleFloorLike = { onToggleLike(sheetFloor.isLiked, CommunityRepository.LIKE_TARGET_FLOOR, sheetFloor.replyId) },
            onSubmitReply = { text, targetReplyId ->
                val repo = postWriteRepository
                if (repo == null) {
                    // Without a write repository, the sheet shows an error instead of sending.
                    uiState.sheetReplyError = "当前数据源不支持回复"
                } else if (!uiState.sheetSubmitting) {
                    // sheetSubmitting blocks a second send until the queue reports back. The
                    // reply-to nick comes from the floor's loaded children and is null when the
                    // target is not among them.
                    uiState.sheetSubmitting = true
                    uiState.sheetReplyError = null
                    val replyTo = sheetFloor.children.firstOrNull { it.replyId == targetReplyId }
                    val sheetTarget = ReplyTarget(
                        "回复楼层 ${sheetFloor.floorNo}", sheetFloor.replyId, targetReplyId, replyTo?.nick, sheetFloor.floorNo,
                    )
                    // Sheet replies go through the shared queue on the SHEET channel, with no
                    // images and no books.
                    val draft = replyQueue.draftFor(postId, ReplyChannel.SHEET, sheetTarget, text, emptyList(), emptyList())
                    replyQueue.submit(draft, repo)
                }
            },
            canDeleteChild = canModerate && moderationRepository != null,
            onDeleteChild = { child ->
                uiState.subReplyDeleteError = null
                uiState.subReplyDeleteTarget = child
            },
        )
    }

    tipDetailScope?.let { detailScope ->
        TipDetailDialog(
            postId = postId,
            scope = detailScope,
            repository = postWriteRepository,
            onDismiss = { tipDetailScope = null },
            onTipClick = {
                tipDetailScope = null
                tipScope = detailScope
            },
        )
    }
    // A finished tip passes its message to onMessage and reloads the post.
    tipScope?.let { current ->
        TipDialog(
            postId = postId,
            scope = current,
            repository = postWriteRepository,
            onDismiss = { tipScope = null },
            onResult = { message ->
                onMessage(message)
                refresh()
            },
        )
    }

    val manageTarget = uiState.manageTarget
    val pendingAction = uiState.pendingFloorAction
    // The manage sheet shows until an action is picked; setting pendingFloorAction swaps it for
    // the confirm dialog.
    if (manageTarget != null && pendingAction == null) {
        val myModeration = uiState.myModeration
        // A reply floor offers only deletion. The main floor builds its list in this order:
        // delete, pin or unpin, global pin toggle, essence toggle, move.
        val actions = if (!manageTarget.isMain) {
            listOf(FloorModAction.DELETE)
        } else {
            buildList {
                add(FloorModAction.DELETE)
                // Example: a post pinned with scope GLOBAL offers neither PIN nor UNPIN here, and
                // shows UNPIN_GLOBAL only to a user with canPinGlobal. A post pinned in any other
                // scope offers UNPIN, and an unpinned post offers PIN.
                val pinnedHere = header?.isPinned == true && header.pinScope != "GLOBAL"
                val pinnedGlobal = header?.isPinned == true && header.pinScope == "GLOBAL"
                if (pinnedHere) add(FloorModAction.UNPIN) else if (!pinnedGlobal) add(FloorModAction.PIN)
                if (myModeration?.canPinGlobal == true) add(if (pinnedGlobal) FloorModAction.UNPIN_GLOBAL else FloorModAction.PIN_GLOBAL)
                add(if (header?.isEssence == true) FloorModAction.UNESSENCE else FloorModAction.ESSENCE)
                // MOVE is offered only once move targets have loaded.
                if (uiState.moveTargets.isNotEmpty()) add(FloorModAction.MOVE)
            }
        }
        FloorManageSheet(
            title = if (manageTarget.isMain) "管理主楼" else "管理 ${manageTarget.floorNo.orEmpty()}",
            actions = actions,
            onSelect = { action ->
                uiState.moderationError = null
                uiState.pendingFloorAction = action
            },
            onDismiss = { uiState.manageTarget = null },
        )
    }
    if (manageTarget != null && pendingAction != null) {
        // Dismissing clears both the action and the target, which ends the flow instead of
        // returning to the sheet.
        ModerationActionDialog(
            title = pendingAction.label(),
            onDismiss = {
                uiState.pendingFloorAction = null
                uiState.manageTarget = null
            },
            onConfirm = { reason, targetCommunityId ->
                val repo = moderationRepository
                if (repo == null) {
                    // Without a moderation repository, the dialog shows an error and stays open.
                    uiState.moderationError = "当前数据源不支持该操作"
                } else {
                    uiState.moderationSubmitting = true
                    uiState.moderationError = null
                    scope.launch {
                        // The submitting flag is set before the launch; floorModerationSubmit is
                        // handed uiState and refresh along with the action and the target.
                        floorModerationSubmit(pendingAction, manageTarget, repo, postId, reason, targetCommunityId, uiState, refresh)
                    }
                }
            },
            confirmText = pendingAction.label(),
            submitting = uiState.moderationSubmitting,
            errorMessage = uiState.moderationError,
            targetOptions = if (pendingAction == FloorModAction.MOVE) uiState.moveTargets else emptyList(),
            reasonOptions = pendingAction.reasonKind.reasons,
        )
    }
    uiState.banTarget?.let { ban ->
        ModerationActionDialog(
            title = "屏蔽《${ban.title}》",
            onDismiss = {
                uiState.banTarget = null
                uiState.moderationError = null
            },
            onConfirm = { reason, _ ->
                val repo = moderationRepository
                if (repo == null) {
                    uiState.moderationError = "当前数据源不支持该操作"
                } else {
                    uiState.moderationSubmitting = true
                    uiState.moderationError = null
                    // The ban uses the header's community id, which is empty while the header is
                    // missing.
                    scope.launch { banBookSubmit(repo, communityId, ban, reason, uiState) }
                }
            },
            confirmText = ModerationActionKind.BOOK_BAN.actionLabel,
            submitting = uiState.moderationSubmitting,
            errorMessage = uiState.moderationError,
            reasonOptions = ModerationActionKind.BOOK_BAN.reasons,
        )
    }
    // Confirming with no repository does nothing. The sheet's canDeleteChild is true only when the
    // user can moderate and a repository is present.
    uiState.subReplyDeleteTarget?.let { child ->
        ModerationActionDialog(
            title = "删除 ${child.nick} 的回复",
            onDismiss = { uiState.subReplyDeleteTarget = null },
            onConfirm = { reason, _ ->
                val repo = moderationRepository ?: return@ModerationActionDialog
                uiState.subReplyDeleteSubmitting = true
                uiState.subReplyDeleteError = null
                scope.launch { subReplyDeleteSubmit(repo, child, reason, uiState, refresh) }
            },
            confirmText = "删除",
            submitting = uiState.subReplyDeleteSubmitting,
            errorMessage = uiState.subReplyDeleteError,
            reasonOptions = ModerationActionKind.REPLY_DELETE.reasons,
        )
    }

    if (viewerUris.isNotEmpty()) {
        ImageViewerDialog(uris = viewerUris, startIndex = viewerIndex, onDismiss = { viewerUris = emptyList() })
    }
}

/**
 * Loads the header, then the content, into uiState. The CoroutineScope receiver gives ensureActive
 * the effect's job, so a run cancelled by a key change stops before writing.
 */
private suspend fun CoroutineScope.loadPostDetail(
    uiState: PostDetailState,
    postLoader: (suspend (String) -> PostDetailHeader?)?,
    postId: String,
    refreshLoader: (suspend (String) -> ApiResult<PostDetailContent>)?,
    contentLoader: (suspend (String) -> PostDetailContent?)?,
) {
    // The hint is cleared at the start, so an old hint does not outlive a new load.
    uiState.loading = true
    uiState.refreshHint = null
    // A missing loader or a null header keeps the header already shown.
    uiState.header = postLoader?.invoke(postId) ?: uiState.header
    // Read and cleared here, so only this run treats itself as user-started.
    val userTriggered = uiState.userRefresh
    uiState.userRefresh = false
    val result = refreshLoader?.invoke(postId)
    // If the effect was cancelled while refreshLoader ran, this throws CancellationException and
    // nothing below is written.
    ensureActive()
    when {
        // Success replaces the content; the success hint appears only for a user refresh.
        result is ApiResult.Success -> {
            uiState.loadedContent = result.data
            if (userTriggered) {
                uiState.refreshHint = "刷新成功"
            }
        }

        // A failure leaves existing content in place and explains it in the hint. On a first load
        // with nothing shown, it sets nothing, so the screen falls through to the error view.
        result is ApiResult.Failure -> {
            if (uiState.loadedContent != null) {
                uiState.refreshHint = "刷新失败：${result.error.message}"
            }
        }

        else -> {
            // 没有刷新结果时改用内容加载
            val fallback = contentLoader?.invoke(postId)
            // A null fallback with no content shown sets nothing, so the error view follows; with
            // content shown, it reports a generic refresh failure.
            when {
                fallback != null -> {
                    uiState.loadedContent = fallback
                    if (userTriggered) {
                        uiState.refreshHint = "刷新成功"
                    }
                }

                uiState.loadedContent != null -> {
                    uiState.refreshHint = "刷新失败：请检查网络后重试"
                }
            }
        }
    }
    // Skipped when ensureActive throws; the run that replaced the cancelled one sets loading
    // itself.
    uiState.loading = false
}
