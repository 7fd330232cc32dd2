/*
 * Shows a floor's sub-replies in two places: a short inline preview under a top-level reply, and a
 * bottom sheet with paging, likes and a reply composer. SubReplyBlock only renders the children it
 * is given and passes taps back through callbacks. SubReplySheet keeps its own paging state,
 * starting from the floor's embedded children, and fetches later pages through SubReplyLoader. In
 * the sheet, the list, the scroll trigger, the focus search and the refresh effect all share the
 * pages, cursor and loading state, and the loading flag keeps two fetches from overlapping. Like
 * taps are flipped at once in a local override map and then passed to the caller.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.outlined.Mood
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.ui.components.AuthorBadgeIcons
import com.valterix.novel.core.ui.components.FloorActionButton
import com.valterix.novel.core.ui.components.LocalOpenUserProfile
import com.valterix.novel.core.ui.components.TagChip
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import com.valterix.novel.core.ui.theme.replyNameLineHeight
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Most children the inline block shows before it falls back to the "view all" link.
 */
private const val SUB_REPLY_PREVIEW_SIZE = 4

/**
 * Top-level reply subtree preview. Shows up to [SUB_REPLY_PREVIEW_SIZE] children with
 * a left-rail accent, plus a "查看全部 N 条回复" link that opens the bottom sheet.
 */
@Composable
internal fun SubReplyBlock(
    initial: List<PostSubReplyContent>,
    total: Int,
    modifier: Modifier = Modifier,
    /** Children matching this are filtered out before previewing. */
    hidden: (PostSubReplyContent) -> Boolean = { false },
    onOpenSheet: () -> Unit = {},
    onOpenChild: (PostSubReplyContent) -> Unit = {},
) {
    // A non-positive total hides the block even when initial has items.
    if (total <= 0) return
    // Hidden children are dropped from the preview but still counted in total. Example: total 10,
    // initial 6 with 1 hidden gives 5 visible, preview 4, remaining 6.
    val visible = initial.filterNot(hidden)
    val preview = visible.take(SUB_REPLY_PREVIEW_SIZE)
    val remaining = (total - preview.size).coerceAtLeast(0)
    // Nothing is drawn when every preview child is hidden and total is already covered by the
    // preview.
    if (preview.isEmpty() && remaining <= 0) return
    val ext = NovelTheme.extended
    val community = NovelTheme.community
    val openProfile = LocalOpenUserProfile.current
    // Style handed to appendWithMentionLinks for mention spans in each child's text.
    val mentionStyle = SpanStyle(color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(ext.bgSurface2)
            .drawBehind {
                // 2dp accent rail along the left edge.
                drawRect(
                    color = community.main.copy(alpha = 0.35f),
                    size = Size(2.dp.toPx(), size.height),
                )
            }
            .padding(horizontal = NovelSpacing.s3, vertical = NovelSpacing.s2),
        verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
    ) {
        // Deleted children keep their slot as a compact placeholder, and tapping it still calls
        // onOpenChild.
        preview.forEach { child ->
            if (child.deleted) {
                DeletedSubReplyPlaceholder(
                    modifier = Modifier
                        .padding(vertical = 2.dp)
                        .clickable { onOpenChild(child) },
                    container = ext.bgSurface3,
                    compact = true,
                )
            } else {
                // The author id decides whether the nick becomes a profile link.
                val authorId = child.authorPublicId
                // Builds one line per child in the form "nick 回复 target：text".
                val line = buildAnnotatedString {
                    // A blank author id gives a plain coloured nick with no link.
                    if (authorId.isNotBlank()) {
                        // buildAnnotatedString is inline, so this remember runs in the
                        // composition. Keying it on openProfile and authorId reuses one listener
                        // for each child until either value changes.
                        val listener = remember(openProfile, authorId) {
                            LinkInteractionListener { openProfile(authorId) }
                        }
                        // The link span covers only the nick, so a tap there opens the profile
                        // rather than the row's onOpenChild.
                        withLink(
                            LinkAnnotation.Clickable(
                                "subreply_author",
                                TextLinkStyles(style = SpanStyle(color = community.main, fontWeight = FontWeight.Medium)),
                                listener,
                            ),
                        ) { append(child.nick) }
                    } else withStyle(SpanStyle(color = community.main, fontWeight = FontWeight.Medium)) { append(child.nick) }
                    // The reply-target part appears only when the child answers another sub-reply
                    // rather than the floor itself.
                    if (child.replyToNick != null) {
                        withStyle(SpanStyle(color = ext.textDis)) { append(" 回复 ") }
                        withStyle(SpanStyle(color = community.main)) { append(child.replyToNick) }
                    }
                    // The full-width colon separates the header part from the body text.
                    withStyle(SpanStyle(color = ext.textMid)) { append("：") }
                    // The body and its mentions go to appendWithMentionLinks inside the textMid
                    // style, with mentionStyle and openProfile passed through.
                    withStyle(SpanStyle(color = ext.textMid)) {
                        appendWithMentionLinks(child.text, child.mentions, mentionStyle, openProfile)
                    }
                }
                // The whole line is clickable and calls onOpenChild. Clipping before clickable
                // keeps the ripple inside the rounded corners.
                Text(
                    line,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(6.dp))
                        .clickable { onOpenChild(child) }
                        .padding(vertical = 2.dp),
                    color = ext.textMid,
                    style = textStyleOf(13.sp, FontWeight.Normal, 1.5f),
                )
            }
        }
        // The link shows the count not in the preview, so with total 10 and 4 previewed it reads
        // "查看全部 6 条回复 ›".
        if (remaining > 0) {
            Text(
                "查看全部 ${remaining} 条回复 ›",
                modifier = Modifier.clickable(onClick = onOpenSheet),
                color = community.main,
                style = textStyleOf(12.sp, FontWeight.Medium, 1.4f),
            )
        }
    }
}

/**
 * Bottom sheet listing all sub-replies of [floor], paging further ones in as the list nears
 * its end. Tapping a sub-reply targets the composer at that row.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
internal fun SubReplySheet(
    floor: PostReplyContent,
    loader: SubReplyLoader,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    /** Sub-reply to highlight and scroll into view. */
    focusChildId: String? = null,
    /** A positive change clears the composer, reloads the first page and scrolls down. */
    refreshToken: Int = 0,
    submitting: Boolean = false,
    submitError: String? = null,
    onToggleChildLike: (PostSubReplyContent) -> Unit = {},
    onToggleFloorLike: () -> Unit = {},
    onSubmitReply: (content: String, targetReplyId: String?) -> Unit = { _, _ -> },
    /** Shows a delete action on each sub-reply row. */
    canDeleteChild: Boolean = false,
    onDeleteChild: (PostSubReplyContent) -> Unit = {},
) {
    // Theme lookups read once per composition and shared by the header, the list rows and the
    // composer.
    val ext = NovelTheme.extended
    val community = NovelTheme.community
    val openProfile = LocalOpenUserProfile.current
    // Scope for the loads started from callbacks, the scroll trigger and the nested-scroll
    // connection, so they are not tied to any one effect.
    val scope = rememberCoroutineScope()
    // Skipping the partial state opens the sheet fully expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val mentionStyle = SpanStyle(color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)

    // Each page is kept as its own list, and the first one is the floor's embedded children.
    // Keying on replyId resets the paging state when a different floor is shown, but a new floor
    // object with the same id does not replace these pages.
    var pages by remember(floor.replyId) { mutableStateOf(listOf(floor.children)) }
    // The cursor starts as the embedded child count in string form, or null when the embedded
    // children already cover childTotal. Example: 3 embedded of 10 gives "3", and 10 of 10 gives
    // null.
    var cursor by remember(floor.replyId) {
        mutableStateOf(floor.children.size.takeIf { it < floor.childTotal }?.toString())
    } // null = endReached
    // Shared guard, set while refresh or loadMore awaits the loader. It also drives the footer
    // spinner.
    var loading by remember(floor.replyId) { mutableStateOf(false) }
    // Holds the message of the last failed fetch until the next fetch starts.
    var loadError by remember(floor.replyId) { mutableStateOf<String?>(null) }
    // Maps a reply id to a (count, liked) override that wins over the loaded item's own like
    // fields.
    var childLikes by remember(floor.replyId) {
        mutableStateOf<Map<String, Pair<Int, Boolean>>>(emptyMap())
    }
    // Runs again each time a new floor object arrives. It copies the embedded children's server
    // like state over any earlier optimistic entries for the same ids.
    LaunchedEffect(floor) {
        if (floor.children.isNotEmpty()) {
            childLikes = childLikes + floor.children.associate { it.replyId to (it.likeCount to it.likedByMe) }
        }
    }
    // Recomputed only when pages or overrides change, so scrolling alone does not re-sort.
    val allItems = remember(pages, childLikes) {
        val flat = pages.flatten()
        // When any item is deleted the loaded order is kept as is. Otherwise items are sorted by
        // their time text, compared as strings.
        val ordered = if (flat.any { it.deleted }) {
            flat
        } else {
            flat.sortedBy { it.time }
        }
        ordered.map {
            // Items with no override pass through unchanged. Others get a copy with the override's
            // count and liked flag.
            val likeOverride = childLikes[it.replyId] ?: return@map it
            it.copy(likeCount = likeOverride.first, likedByMe = likeOverride.second)
        }
    }

    // Derived from the cursor, so loadMore, the scroll trigger and the footer all read the same
    // end state.
    val endReached = cursor == null
    val listState = rememberLazyListState()

    // Any exception from the loader becomes null, which the callers treat the same as a page
    // flagged failed.
    suspend fun fetch(cursorValue: String?): SubReplyPage? =
        runCatching { loader.load(floor.replyId, cursorValue) }.getOrNull()

    /** Reloads from the first page and resets the like overrides. */
    suspend fun refresh() {
        // Checked and set before the first suspension, so a second call that arrives meanwhile
        // returns without fetching.
        if (loading) return
        loading = true
        loadError = null
        val page = fetch(null)
        // Only a successful, non-empty first page replaces all pages and the cursor and resets the
        // like overrides to that page's server values.
        if (page != null && !page.failed && page.items.isNotEmpty()) {
            pages = listOf(page.items)
            cursor = page.nextCursor
            childLikes = page.items.associate { it.replyId to (it.likeCount to it.likedByMe) }
        } else if (page == null || page.failed) {
            loadError = "刷新失败，请重试"
        }
        // Cleared on every path so later loads are not blocked.
        loading = false
    }

    // Appends the page after the cursor. An empty successful page marks the end, and a failure
    // keeps the cursor so the footer can retry.
    suspend fun loadMore() {
        // endReached is captured when this function is defined in the composition, so the cursor
        // check below also guards the call.
        if (loading || endReached) return
        val next = cursor ?: return
        loading = true
        loadError = null
        val page = fetch(next)
        if (page == null || page.failed) {
            loadError = "加载失败，请重试"
        } else if (page.items.isEmpty()) {
            cursor = null
        } else {
            // A null nextCursor here also ends paging after this page.
            pages = pages + listOf(page.items)
            cursor = page.nextCursor
        }
        loading = false
    }

    // Load the next page once the last visible row reaches the end of the loaded children.
    LaunchedEffect(floor.replyId, allItems.size, endReached) {
        // List indices are 0 header, 1 label, 2 to N+1 children and N+2 footer. The test fires
        // once index N is visible, which is the second-to-last child. Example: 10 children fire at
        // index 10, the 9th child. With no children it fires at once.
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect { lastVisible ->
                if (!endReached && lastVisible >= allItems.size) {
                    // The load runs in the sheet's scope so the collector keeps going. Repeat
                    // triggers while it runs are dropped by loadMore's loading and end checks.
                    scope.launch { loadMore() }
                }
            }
    }

    // The id of the row tinted as the focus target. It is set only after the focused child is
    // found.
    var highlightedChildId by remember(floor.replyId) { mutableStateOf<String?>(null) }
    // latestItems follows allItems across recompositions, so the long-running focus effect below
    // sees pages that arrive after it started.
    val latestItems by rememberUpdatedState(allItems)

    // Page in sub-replies until the focused child is loaded (at most 20 tries), then highlight it
    // and scroll to its row. Items: 0 header row + 1 label row + N children + 1 footer row.
    LaunchedEffect(floor.replyId, focusChildId) {
        // A null or blank focus id skips the search.
        val target = focusChildId?.takeIf { it.isNotBlank() } ?: return@LaunchedEffect
        var guard = 0
        // Every pass uses one of the 20 tries, whether it waits or loads, so the search ends after
        // about 20 passes even if the child never appears.
        while (guard < 20 && latestItems.none { it.replyId == target }) {
            // A null cursor means there is nothing more to load, so the search stops and checks
            // what is already loaded.
            val next = cursor ?: break
            if (loading) {
                // Wait for the in-flight page.
                guard++
                delay(100)
                continue
            }
            // Called directly, so the loop suspends until this page lands. The short pause after
            // it lets a recomposition update latestItems before the next check.
            loadMore()
            guard++
            delay(50)
        }
        val index = latestItems.indexOfFirst { it.replyId == target }
        // A child that was never found leaves the highlight and the scroll position as they are.
        if (index >= 0) {
            highlightedChildId = target
            // Children start at list index 2 after the header and label rows. Example: a match at
            // item 0 scrolls to row 2.
            listState.animateScrollToItem((2 + index).coerceAtLeast(0))
        }
    }

    // Composer state is keyed by floor, so switching floors drops the draft, the reply target and
    // the emoji panel.
    var draft by remember(floor.replyId) { mutableStateOf(TextFieldValue("")) }
    var replyToTarget by remember(floor.replyId) { mutableStateOf<PostSubReplyContent?>(null) }
    var showEmoji by remember(floor.replyId) { mutableStateOf(false) }
    // Attached to the text field so that choosing a row to reply to also moves focus into the
    // composer.
    val focusRequester = remember { FocusRequester() }
    // Sets which sub-reply the next send targets and focuses the field. The target stays until
    // cancelled or cleared by a refresh.
    val onReplyTo: (PostSubReplyContent) -> Unit = { child ->
        replyToTarget = child
        focusRequester.requestFocus()
    }

    // After a refresh token bump, clear the composer, reload and scroll to the end of the list.
    LaunchedEffect(floor.replyId, refreshToken) {
        // The default token 0 skips the effect, so only a change to a positive value clears and
        // reloads.
        if (refreshToken > 0) {
            draft = TextFieldValue("")
            replyToTarget = null
            // Clearing the draft waits for the token. Sending does not clear the draft by itself.
            // A page load in flight is waited out, or refresh would drop this reload.
            snapshotFlow { loading }.first { !it }
            // If this refresh fails, loadError is set and the old pages stay in place.
            refresh()
            // With N children the last one sits at index N+1, after the header and label. Example:
            // 5 children scroll to index 6.
            listState.animateScrollToItem((pages.flatten().size + 1).coerceAtLeast(0))
        }
    }

    // Remembered per floor so the same connection object stays attached to the list across
    // recompositions.
    val nestedScroll = remember(floor.replyId) {
        object : NestedScrollConnection {
            override fun onPostScroll(
                consumed: Offset,
                available: Offset,
                source: NestedScrollSource,
            ): Offset {
                // Leftover upward drag past the end of the list loads the next page.
                if (available.y < 0 && source == NestedScrollSource.Drag) {
                    // Negative leftover y after a drag means the list could not scroll further
                    // toward its end. Repeats are dropped by loadMore's loading and end guards.
                    scope.launch { loadMore() }
                }
                // Returns zero so the sheet above still receives all of the leftover scroll.
                return Offset.Zero
            }
        }
    }

    // Dismissal by drag, scrim tap or the close button all go through onDismiss.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = sheetState,
        containerColor = ext.bgApp,
    ) {
        // The 0.86 height cap and imePadding keep the composer at the bottom above the keyboard,
        // while the list takes the remaining weight.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.86f)
                .imePadding(),
        ) {
            // Sheet header: close button + title.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = NovelSpacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The close button calls the same onDismiss as the sheet's own dismiss request.
                IconButton(onClick = onDismiss) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = "关闭",
                        tint = ext.textMid,
                    )
                }
                // A leading "#" is dropped from the floor number, so "#12" gives "12楼的回复". The
                // composer placeholder uses floorNo unchanged.
                Text(
                    text = "${floor.floorNo.removePrefix("#")}楼的回复",
                    modifier = Modifier.weight(1f),
                    color = ext.textHi,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Same width as the IconButton's 48dp touch target, which keeps the title centred
                // between the two sides.
                Spacer(Modifier.width(48.dp))
            }
            // The divider stays fixed with the header and does not scroll with the list.
            HorizontalDivider(thickness = 1.dp, color = ext.divider)

            // The weight lets the list fill the space between the header and the composer. The
            // nested-scroll connection is what picks up an overscroll at the end.
            LazyColumn(
                state = listState,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .nestedScroll(nestedScroll),
            ) {
                // List index 0, which the paging and scroll index arithmetic counts as the header.
                item(key = "sheet-floor") {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
                    ) {
                        // The avatar and the name/time column sit side by side, aligned to the
                        // top.
                        Row(verticalAlignment = Alignment.Top) {
                            AlignedAvatar(
                                floor.nick,
                                floor.authorPublicId,
                                NovelDimens.avatarSm,
                                replyNameLineHeight(),
                                floor.authorAvatarUrl,
                            )
                            Spacer(Modifier.width(10.dp))
                            Column(modifier = Modifier.weight(1f)) {
                                // The name row uses the same height as the one passed to
                                // AlignedAvatar.
                                Row(
                                    modifier = Modifier.height(replyNameLineHeight()),
                                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        text = floor.nick,
                                        color = ext.textHi,
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                        style = textStyleOf(12.5.sp, FontWeight.SemiBold, 1.0f),
                                    )
                                    // Badges come from authorBadgeItems here, while sub-reply rows
                                    // use authorBadges.
                                    AuthorBadgeIcons(floor.authorBadgeItems, size = 20.dp)
                                }
                                Text(
                                    text = floor.time,
                                    modifier = Modifier.padding(top = 2.dp),
                                    color = ext.textLow,
                                    style = textStyleOf(10.5.sp, FontWeight.Normal, 1.0f).asNumStyle(),
                                )
                            }
                        }
                        // The floor body goes through bodyAnnotated with its mentions.
                        Text(
                            text = bodyAnnotated(floor.body, floor.mentions),
                            modifier = Modifier.padding(top = NovelSpacing.s2),
                            color = ext.textMid,
                            style = textStyleOf(14.sp, FontWeight.Normal, 1.7f),
                        )
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = NovelSpacing.s2),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The floor like is drawn straight from the floor's fields, with no
                            // local override. It only changes when the caller passes an updated
                            // floor.
                            FloorActionButton(
                                if (floor.isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                                floor.likeCount.toString(),
                                floor.isLiked,
                                onToggleFloorLike,
                            )
                        }
                    }
                    // The divider belongs to the header item, so it scrolls away with it.
                    HorizontalDivider(thickness = 1.dp, color = ext.divider)
                }
                // List index 1. It shows the server childTotal, not how many children are loaded.
                item(key = "sheet-label") {
                    Text(
                        text = "${floor.childTotal} 条回复",
                        modifier = Modifier.padding(
                            horizontal = NovelDimens.gutter,
                            vertical = NovelSpacing.s2,
                        ),
                        color = ext.textLow,
                        style = textStyleOf(12.sp, FontWeight.Medium, 1.4f),
                    )
                }
                // Keys are reply ids, with a hash-based key for blank ids. A like tap flips
                // likedByMe and moves the count by one, never below zero, in childLikes before
                // calling onToggleChildLike. Example: 3 liked becomes 2 not liked.
                items(
                    items = allItems,
                    key = { it.replyId.ifBlank { "sub-${it.hashCode()}" } },
                ) { child ->
                    SubReplySheetRow(
                        child = child,
                        likeCount = child.likeCount,
                        likedByMe = child.likedByMe,
                        highlighted = child.replyId == highlightedChildId,
                        onToggleLike = {
                            // Optimistic flip until the list is reloaded.
                            val liked = !child.likedByMe
                            val count = (child.likeCount + if (liked) 1 else -1).coerceAtLeast(0)
                            childLikes = childLikes + (child.replyId to (count to liked))
                            onToggleChildLike(child)
                        },
                        onReply = { onReplyTo(child) },
                        canDelete = canDeleteChild,
                        onDelete = { onDeleteChild(child) },
                    )
                }
                // List index N+2 after the children. It shows the spinner while loading, otherwise
                // the last error, otherwise the end message. Nothing is shown while more pages
                // remain and no load is running.
                item(key = "sheet-footer") {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = NovelSpacing.s3),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The order of the branches matters: an error hides the end message, and
                        // loading hides both.
                        when {
                            loading -> Row(
                                horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(14.dp),
                                    strokeWidth = 2.dp,
                                )
                                Text(
                                    "加载中…",
                                    color = ext.textLow,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            // Tapping the error retries with loadMore, even when the error came
                            // from a refresh.
                            loadError != null -> Text(
                                loadError ?: "",
                                modifier = Modifier
                                    .clickable { scope.launch { loadMore() } },
                                color = ext.error,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            // Tapping the end message runs a full refresh from the first page.
                            endReached -> Text(
                                "暂无更多回复",
                                modifier = Modifier.clickable(onClick = { scope.launch { refresh() } }),
                                color = ext.textDis,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
            }

            // Composer
            Surface(color = MaterialTheme.colorScheme.surface) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
                ) {
                    // The caller's send error is shown above the composer until the caller clears
                    // it.
                    submitError?.let {
                        Text(
                            text = it,
                            color = ext.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // The reply-target bar appears only after a row's reply action. Its close
                    // button reverts sends to targeting the floor.
                    replyToTarget?.let { target ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = NovelSpacing.s1),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "回复 @${target.nick}",
                                modifier = Modifier.weight(1f),
                                color = community.main,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = MaterialTheme.typography.bodySmall,
                            )
                            IconButton(onClick = { replyToTarget = null }) {
                                Icon(
                                    Icons.Filled.Close,
                                    contentDescription = "取消回复目标",
                                    modifier = Modifier.size(16.dp),
                                    tint = ext.textDis,
                                )
                            }
                        }
                    }
                    // The emoji panel is toggled by the mood button and lays out PRESET_EMOJIS in
                    // wrapping rows.
                    if (showEmoji) {
                        FlowRow(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = NovelSpacing.s1),
                            horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                            verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                        ) {
                            for (emoji in PRESET_EMOJIS) {
                                Text(
                                    emoji,
                                    modifier = Modifier
                                        .clip(RoundedCornerShape(8.dp))
                                        .clickable {
                                            // The emoji is always appended at the end of the
                                            // draft, whatever the selection, and the caret then
                                            // moves to the new end.
                                            val next = draft.text + emoji
                                            draft = TextFieldValue(next, TextRange(next.length))
                                        },
                                    style = MaterialTheme.typography.titleMedium,
                                )
                            }
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The icon turns the community colour while the panel is open.
                        IconButton(onClick = { showEmoji = !showEmoji }) {
                            Icon(
                                Icons.Outlined.Mood,
                                contentDescription = "表情",
                                tint = if (showEmoji) community.main else ext.textMid,
                            )
                        }
                        Row(
                            modifier = Modifier
                                .weight(1f)
                                .heightIn(min = 40.dp)
                                .clip(RoundedCornerShape(20.dp))
                                .background(ext.bgSurface3)
                                .padding(horizontal = 14.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The placeholder appears only while the draft is empty. It shares the
                            // row with the field.
                            if (draft.text.isEmpty()) {
                                Text(
                                    "回复 ${floor.floorNo}…",
                                    color = ext.textDis,
                                    style = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
                                )
                            }
                            // The field grows to at most three lines before it scrolls inside.
                            BasicTextField(
                                value = draft,
                                onValueChange = { draft = it },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .focusRequester(focusRequester),
                                textStyle = TextStyle(color = ext.textHi, fontSize = 14.sp, lineHeight = 20.sp),
                                maxLines = 3,
                                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                            )
                        }
                        Spacer(Modifier.width(NovelSpacing.s3))
                        // The send button is enabled only when the draft is not blank and nothing
                        // is submitting. The colour follows the same rule.
                        Text(
                            text = if (submitting) "发送中…" else "发送",
                            modifier = Modifier
                                .clickable(enabled = draft.text.isNotBlank() && !submitting) {
                                    // The content is trimmed before sending. The target id is null
                                    // when no sub-reply is chosen, which means a reply to the
                                    // floor. The draft stays until the refresh token clears it.
                                    val text = draft.text.trim()
                                    onSubmitReply(text, replyToTarget?.replyId)
                                }
                                .padding(horizontal = NovelSpacing.s1, vertical = NovelSpacing.s2),
                            color = if (draft.text.isNotBlank() && !submitting) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                ext.textDis
                            },
                            style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one sheet row. The like count and liked flag come from separate parameters so the caller's
 * optimistic override is what gets drawn.
 */
@Composable
internal fun SubReplySheetRow(
    child: PostSubReplyContent,
    likeCount: Int,
    likedByMe: Boolean,
    highlighted: Boolean,
    onToggleLike: () -> Unit,
    onReply: () -> Unit,
    canDelete: Boolean = false,
    onDelete: () -> Unit = {},
) {
    val ext = NovelTheme.extended
    // A deleted child shows only the placeholder, still tinted when highlighted, and has no reply,
    // delete or like actions.
    if (child.deleted) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    if (highlighted) ext.warningSoft.copy(alpha = 0.6f) else Color.Transparent,
                )
                .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
        ) {
            DeletedSubReplyPlaceholder()
        }
        return
    }
    val community = NovelTheme.community
    val openProfile = LocalOpenUserProfile.current
    val mentionStyle = SpanStyle(color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
    // Unlike the inline block, the nick is not repeated here because it has its own line above.
    // Only a reply target adds the "回复 nick：" prefix.
    val composed = buildAnnotatedString {
        if (child.replyToNick != null) {
            withStyle(SpanStyle(color = ext.textDis)) { append("回复 ") }
            withStyle(SpanStyle(color = community.main, fontWeight = FontWeight.Medium)) { append(child.replyToNick) }
            withStyle(SpanStyle(color = ext.textMid)) { append("：") }
        }
        withStyle(SpanStyle(color = ext.textMid)) {
            appendWithMentionLinks(child.text, child.mentions, mentionStyle, openProfile)
        }
    }
    // The highlight tint fills the whole row behind the padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (highlighted) ext.warningSoft.copy(alpha = 0.6f) else Color.Transparent,
            )
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
        verticalAlignment = Alignment.Top,
    ) {
        AlignedAvatar(
            child.nick,
            child.authorPublicId,
            NovelDimens.avatarSm,
            replyNameLineHeight(),
            child.authorAvatarUrl,
        )
        Spacer(Modifier.width(10.dp))
        // The name line, body and time stack in the middle column, which takes the width left
        // after the avatar and the action buttons.
        Column(modifier = Modifier.weight(1f)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = child.nick,
                    color = ext.textHi,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = textStyleOf(14.sp, FontWeight.SemiBold, 1.2f),
                )
                // The 楼主 chip appears only when child.isOp is true.
                if (child.isOp) TagChip("楼主")
                AuthorBadgeIcons(child.authorBadges, size = 18.dp)
            }
            // Tapping the body sets this child as the reply target, the same as the reply button.
            // Mention links in the text handle their own taps.
            Text(
                text = composed,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp)
                    .clickable(onClick = onReply),
                color = ext.textMid,
                style = textStyleOf(15.sp, FontWeight.Normal, 1.55f),
            )
            Text(
                text = child.time,
                modifier = Modifier.padding(top = 2.dp),
                color = ext.textLow,
                style = textStyleOf(11.5.sp, FontWeight.Normal, 1.0f).asNumStyle(),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s1),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A text-only reply action with no icon.
            FloorActionButton(null, "回复", false, onReply)
            // The delete action is shown on every live row when canDelete is true. Deleted rows
            // never get it.
            if (canDelete) {
                FloorActionButton(Icons.Filled.Delete, "删除", false, onDelete, true)
            }
            // The like icon and count come from the parameters, not from child's fields.
            FloorActionButton(
                if (likedByMe) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                likeCount.toString(),
                likedByMe,
                onToggleLike,
            )
        }
    }
}

/**
 * Centered pill for a soft-deleted sub-reply, sized for sub-reply rows/blocks.
 */
@Composable
private fun DeletedSubReplyPlaceholder(
    modifier: Modifier = Modifier,
    container: Color? = null,
    compact: Boolean = false,
) {
    // Used in compact form by the inline block and in regular form by sheet rows.
    val ext = NovelTheme.extended
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // RoundedCornerShape(50) rounds the corners by 50 percent, which makes a pill. Without a
        // container colour it falls back to bgSurface2.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(container ?: ext.bgSurface2)
                .padding(
                    horizontal = if (compact) NovelSpacing.s3 else NovelSpacing.s4,
                    vertical = if (compact) 1.dp else NovelSpacing.s2,
                ),
        ) {
            // Compact mode uses 12sp text and tighter padding, while the regular form uses 13.5sp.
            Text(
                text = "该回复已删除",
                color = ext.textMid,
                textAlign = TextAlign.Center,
                style = textStyleOf(if (compact) 12.sp else 13.5.sp, FontWeight.Medium, 1.4f),
            )
        }
    }
}

/** Left-bordered quote box. */
@Composable
internal fun QuoteBlock(name: String, text: String) {
    // A quoted line drawn as a box with a 2.5dp rail on the left in dividerStrong.
    val ext = NovelTheme.extended
    Row(
        modifier = Modifier
            .padding(top = 6.dp)
            .fillMaxWidth()
            .background(ext.bgSurface3, RoundedCornerShape(NovelSpacing.s2))
            .drawBehind {
                drawRect(
                    color = ext.dividerStrong,
                    size = Size(2.5.dp.toPx(), size.height),
                )
            },
    ) {
        // The name and text are joined by one space and cut to two lines with an ellipsis.
        Text(
            text = "$name $text",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 7.dp),
            color = ext.textLow,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = textStyleOf(12.sp, FontWeight.Normal, 1.55f),
        )
    }
}
