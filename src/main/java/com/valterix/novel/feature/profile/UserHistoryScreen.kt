/*
 * Shows a user's history as two pager pages, one for the posts they wrote and one for their
 * replies, with a row of pill buttons above that highlights the current page. Each page is one
 * generic HistoryPage that holds its own list, cursor, loading and error state, all keyed on
 * publicId. HistoryPage loads the first page when it starts or retries, and it hands its state
 * holders to loadMorePosts or loadMoreReplies, which append the next page in place. The pager's
 * page index, the pill order and HistoryTab's ordinal must stay in the same order, because each
 * one is looked up by the others.
 */
package com.valterix.novel.feature.profile

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.data.model.PostSummary
import com.valterix.novel.core.data.model.UserReplyItem
import com.valterix.novel.core.ui.components.EmptyView
import com.valterix.novel.core.ui.components.ErrorView
import com.valterix.novel.core.ui.components.LoadingView
import com.valterix.novel.core.ui.components.PostListItem
import com.valterix.novel.core.ui.components.SecondaryButton
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.util.formatRelativeDay

import kotlinx.coroutines.launch

/**
 * 个人主页「历史内容」页：顶部分段按钮 + HorizontalPager 切历史发帖 / 历史回复。
 *
 * 历史发帖 → 调 [AccountRepository.userPosts]；
 * 历史回复 → 调 [AccountRepository.userReplies]。
 */
@Composable
fun UserHistoryScreen(
    publicId: String,
    nickname: String?,
    accountRepository: AccountRepository?,
    onBack: () -> Unit,
    onOpenPost: (postId: String, focusReplyId: String?, focusFloorNo: Int?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // This scope belongs to the screen's composition, so a coroutine started by a tab click is
    // cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    // The page count comes from the enum, so adding a HistoryTab entry adds a pager page. The when
    // block below must then handle that entry.
    val pagerState = rememberPagerState(pageCount = { HistoryTab.entries.size })

    // The title shows the nickname only when it is non-null and not blank. An empty or
    // whitespace-only nickname falls back to the generic title.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            ScreenBar(
                nickname?.takeIf { it.isNotBlank() } ?: "历史内容",
                onBack = onBack,
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Tab 栏：自绘胶囊按钮，点击切到对应页
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.surface,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(NovelDimens.gutter, NovelSpacing.s2),
                    horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                ) {
                    // The pills follow enum order, and that order is also pager order. A pill's
                    // position therefore matches its page index.
                    for (tab in HistoryTab.entries) {
                        // A pill counts as selected when the pager's current page equals its
                        // ordinal. For example, on page 1 only REPLIES (ordinal 1) is highlighted.
                        val selected = pagerState.currentPage == tab.ordinal
                        // Each pill has weight 1f, so the two pills split the row width equally,
                        // less the s2 gap between them.
                        Surface(
                            modifier = Modifier
                                .weight(1f)
                                .clickable { scope.launch { UserHistoryTabScroll(pagerState, tab).scrollToTab() } },
                            shape = RoundedCornerShape(10.dp),
                            color = if (selected) NovelTheme.community.main else NovelTheme.extended.bgSurface3,
                        ) {
                            Box(modifier = Modifier.padding(vertical = NovelSpacing.s2), contentAlignment = Alignment.Center) {
                                Text(
                                    tab.label,
                                    style = MaterialTheme.typography.bodyMedium.copy(
                                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                                    ),
                                    color = if (selected) NovelTheme.community.on else NovelTheme.extended.textMid,
                                )
                            }
                        }
                    }
                }
            }
            // Each page index maps back to its tab through HistoryTab.entries[page], the same
            // ordinal mapping the pills use.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxSize(),
            ) { page ->
                when (HistoryTab.entries[page]) {
                    // Opening a post from this page passes null for the reply id and floor, so no
                    // reply is focused. The gradient stops are 0f and 600f, which fades the tint
                    // out over the first 600 pixels of the list.
                    HistoryTab.POSTS -> HistoryPage(
                        publicId = publicId,
                        repository = accountRepository,
                        unsupportedText = "当前数据源不支持查看历史发帖",
                        emptyMessage = "还没有发过帖子",
                        emptyHint = "去社区发第一帖吧",
                        firstPage = { it.userPosts(publicId) },
                        loadMore = ::loadMorePosts,
                        key = { it.postId },
                        // 整页底色：community.main 的极淡渐变
                        listModifier = Modifier.background(
                            Brush.verticalGradient(
                                0f to NovelTheme.community.main.copy(alpha = 0.12f),
                                600f to Color.Transparent,
                            ),
                        ),
                    ) { post ->
                        PostListItem(
                            title = post.title,
                            authorName = post.authorName,
                            authorPublicId = post.authorPublicId,
                            replies = post.replyCount,
                            timeText = formatRelativeDay(post.lastReplyAt),
                            onClick = {
                                onOpenPost(post.postId, null, null)
                            },
                            likes = post.likeCount,
                            tipCount = post.tipCount,
                            tipAmount = post.tipAmount,
                            authorAvatarUrl = post.authorAvatarUrl,
                            isEssence = post.isEssence,
                            isPinned = post.isPinned,
                            isGlobalPin = post.pinScope == "GLOBAL",
                            previewText = post.contentPreview,
                            images = post.images,
                        )
                    }
                    // This page reuses the same HistoryPage as posts. Only the strings, the
                    // loaders, the key (replyId) and the row composable differ.
                    HistoryTab.REPLIES -> HistoryPage(
                        publicId = publicId,
                        repository = accountRepository,
                        unsupportedText = "当前数据源不支持查看历史回复",
                        emptyMessage = "还没有回复过",
                        emptyHint = "去帖子里聊两句吧",
                        firstPage = { it.userReplies(publicId) },
                        loadMore = ::loadMoreReplies,
                        // Opening a reply passes its reply id and floor so the post screen can jump to it.
                        key = { it.replyId },
                    ) { item ->
                        ReplyHistoryRow(
                            reply = item,
                            onClick = { onOpenPost(item.postId, item.replyId, item.floorNo) },
                        )
                    }
                }
            }
        }
    }
}

/** One page of the user's history: the first page of [firstPage], then [loadMore] appends the next ones. */
@Composable
private fun <T> HistoryPage(
    publicId: String,
    repository: AccountRepository?,
    unsupportedText: String,
    emptyMessage: String,
    emptyHint: String,
    firstPage: suspend (AccountRepository) -> ApiResult<Page<T>>,
    loadMore: suspend (
        AccountRepository, String, MutableState<String?>, MutableState<List<T>>, MutableState<Boolean>, MutableState<String?>,
    ) -> Unit,
    key: (T) -> Any,
    listModifier: Modifier = Modifier,
    row: @Composable (T) -> Unit,
) {
    // Every piece of tab state is keyed on publicId, so a different user starts from an empty list
    // with loading on instead of showing the previous user's entries. The state lives in this page's
    // composition and is rebuilt whenever the pager disposes and recreates the page.
    val items = remember(publicId) { mutableStateOf<List<T>>(emptyList()) }
    // A null cursor means there are no further pages. It decides whether the load-more button is
    // shown.
    val nextCursor = remember(publicId) { mutableStateOf<String?>(null) }
    // Loading starts as true, so the first frame shows LoadingView instead of a brief empty view.
    val loading = remember(publicId) { mutableStateOf(true) }
    // This is kept apart from loading so that fetching more pages keeps the list on screen. It
    // only changes the button.
    val loadingMore = remember(publicId) { mutableStateOf(false) }
    // A non-null message here replaces the whole page with ErrorView. This holds whether the
    // message came from the first load or from a load-more.
    val error = remember(publicId) { mutableStateOf<String?>(null) }
    // Bumped by the error view's retry, which loads the first page again.
    val retries = remember(publicId) { mutableStateOf(0) }
    // Load-more requests run in this scope, so they are cancelled when the page leaves
    // composition.
    val scope = rememberCoroutineScope()

    // The effect restarts whenever publicId changes or retries is bumped. A restart cancels any
    // first-page request still running.
    LaunchedEffect(publicId, retries.value) {
        // Setting loading and clearing error first makes a retry show the spinner instead of the
        // old error. Items are not cleared here; they are simply hidden until the new result
        // arrives.
        loading.value = true
        error.value = null
        // A missing repository is shown as an error carrying unsupportedText. The retry button
        // then reruns this check and fails the same way.
        if (repository == null) {
            loading.value = false
            error.value = unsupportedText
            return@LaunchedEffect
        }
        // Success replaces the list rather than appending to it, so a retry after a failed
        // load-more starts again from the first page.
        when (val result = firstPage(repository)) {
            is ApiResult.Success -> {
                items.value = result.data.items
                nextCursor.value = result.data.nextCursor
                loading.value = false
            }
            is ApiResult.Failure -> {
                loading.value = false
                // Only the error's message is kept. Loading stays false so that the error branch
                // below is the one that renders.
                error.value = result.error.message
            }
        }
    }

    when {
        // Order matters here: loading wins over error, and error wins over an empty or filled
        // list.
        loading.value -> LoadingView(message = "正在加载…")
        // Error is checked before the item list, so a failed "load more" also lands here. The
        // entries already loaded stay in state but are replaced on screen by the error view.
        error.value != null -> ErrorView(message = error.value!!, onRetry = { retries.value++ })
        // The empty view appears only after a successful load that returned no items.
        items.value.isEmpty() -> EmptyView(
            message = emptyMessage,
            hint = emptyHint,
        )
        else -> LazyColumn(modifier = Modifier.fillMaxSize().then(listModifier)) {
            // The keys must be unique across all appended pages. Compose's LazyColumn rejects
            // duplicate keys.
            items(items.value, key = key) { row(it) }
            // The button exists only while the server reports another page. When loadMore stores a
            // null cursor, the button disappears.
            if (nextCursor.value != null) {
                item(key = "load_more") {
                    SecondaryButton(
                        text = if (loadingMore.value) "加载中…" else "加载更多",
                        onClick = {
                            if (repository != null) {
                                // The flag is set before launching, so the button is disabled and
                                // reads "加载中…" at once. A double tap therefore cannot start two
                                // requests for the same cursor.
                                loadingMore.value = true
                                scope.launch {
                                    // The loader receives the state holders themselves and writes
                                    // its results straight into them, so the list updates without
                                    // a return value.
                                    loadMore(repository, publicId, nextCursor, items, loadingMore, error)
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth().padding(NovelSpacing.md),
                        enabled = !loadingMore.value,
                    )
                }
            }
            // An 80dp spacer is always the last item, leaving room at the bottom under the last
            // row or button.
            item(key = "bottom_gap") { Spacer(Modifier.height(80.dp)) }
        }
    }
}

/**
 * Renders one reply as three lines: a muted header that names the post and floor, a preview of up
 * to three lines, and a relative date. Tapping anywhere on the column calls onClick.
 */
@Composable
private fun ReplyHistoryRow(
    reply: UserReplyItem,
    onClick: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3)
    ) {
        // 帖子标题 + 楼层
        val titleText = buildString {
            // The header is built in parts. For example, with no post title and floor 12 it reads
            // "回复了 某帖子 · 12 楼"; with no floor number the floor suffix is left out.
            append("回复了 ")
            append(reply.postTitle ?: "某帖子")
            if (reply.floorNo != null) {
                append(" · ")
                append(reply.floorNo)
                append(" 楼")
            }
        }
        Text(
            text = titleText,
            style = MaterialTheme.typography.bodySmall,
            color = NovelTheme.extended.textLow,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // s1 spacers keep the header, the preview and the date evenly spaced.
        Spacer(Modifier.height(NovelSpacing.s1))
        // 回复内容预览
        Text(
            text = reply.contentPreview ?: "（内容已不可见）",
            style = MaterialTheme.typography.bodyMedium,
            color = NovelTheme.extended.textHi,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(NovelSpacing.s1))
        // The date comes from publishedAt, the time the reply was posted, and not from any time on
        // the post.
        Text(
            text = formatRelativeDay(reply.publishedAt),
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 11.sp),
            color = NovelTheme.extended.textDis,
        )
    }
}

/** The two pages of a user's history, in pager order. */
enum class HistoryTab(val label: String) {
    /**
     * The declaration order is the pager order: POSTS is page 0 and REPLIES is page 1.
     */
    POSTS("历史发帖"),
    REPLIES("历史回复"),
}

// Loads the next page of the user's posts and appends it to the list.
internal suspend fun loadMorePosts(
  repository: AccountRepository,
  publicId: String,
  nextCursor: MutableState<String?>,
  items: MutableState<List<PostSummary>>,
  loadingMore: MutableState<Boolean>,
  error: MutableState<String?>,
) {
  // The request sends the cursor stored by the previous page, so calls must run one after another.
  // HistoryPage ensures this by disabling the button while loadingMore is true.
  when (val result = repository.userPosts(publicId, nextCursor.value)) {
    is ApiResult.Success -> {
      // New items are appended to a new list. For example, 20 loaded items plus a 20-item page
      // give 40, and the list keeps its order.
      items.value = items.value + result.data.items
      // Storing the server's next cursor moves paging forward. A null cursor here removes the
      // load-more button.
      nextCursor.value = result.data.nextCursor
      loadingMore.value = false
    }
    is ApiResult.Failure -> {
      // On failure the loaded items stay in state, but setting error switches HistoryPage to
      // ErrorView. Retrying from there reloads only the first page.
      loadingMore.value = false
      error.value = result.error.message
    }
  }
}

// Loads the next page of the user's replies and appends it to the list.
internal suspend fun loadMoreReplies(
  repository: AccountRepository,
  publicId: String,
  nextCursor: MutableState<String?>,
  items: MutableState<List<UserReplyItem>>,
  loadingMore: MutableState<Boolean>,
  error: MutableState<String?>,
) {
  // This works like loadMorePosts, but it calls userReplies, so it appends UserReplyItem pages. It
  // uses the same cursor and state rules.
  when (val result = repository.userReplies(publicId, nextCursor.value)) {
    is ApiResult.Success -> {
      // Appending keeps earlier replies first. Their replyId keys must not repeat across pages.
      items.value = items.value + result.data.items
      nextCursor.value = result.data.nextCursor
      loadingMore.value = false
    }
    is ApiResult.Failure -> {
      // loadingMore is reset before the error is set, so the button is enabled again if the list
      // comes back after a retry.
      loadingMore.value = false
      error.value = result.error.message
    }
  }
}
