/*
 * Compose building blocks for a post detail screen: the bottom reply/report/tip/like bar, the main
 * floor, reply floors, the hot-replies card, the reply toolbar and the loading and empty rows
 * around the floor list. Every piece is stateless except for the report flow. The report flow
 * keeps a remembered `picking` flag and a remembered `reported` MutableState, shows ReportDialog,
 * and launches the submit helper in a composition-bound coroutine scope. ReplyFloor renders itself
 * and then delegates its bottom row to FloorActionsWithDivider, which repeats that same report
 * pattern. Content, sort, paging and expansion state are all passed in by the caller, and changes
 * go back out through the lambda parameters.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.outlined.EmojiEmotions
import androidx.compose.material.icons.outlined.Flag
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.data.model.AuthorBadge
import com.valterix.novel.core.data.model.MentionRef
import com.valterix.novel.core.network.FloorBooklistCardDto
import com.valterix.novel.core.ui.components.AuthorBadgeIcons
import com.valterix.novel.core.ui.components.BadgeSpec
import com.valterix.novel.core.ui.components.FloorActionBar
import com.valterix.novel.core.ui.components.FloorActionButton
import com.valterix.novel.core.ui.components.LocalOpenUserProfile
import com.valterix.novel.core.ui.components.SelectableText
import com.valterix.novel.core.ui.components.TagChip
import com.valterix.novel.core.ui.components.UserAvatar
import com.valterix.novel.core.ui.components.UserBadgeRow
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelFullShape
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import com.valterix.novel.core.ui.theme.floorNameLineHeight
import com.valterix.novel.core.ui.theme.replyNameLineHeight
import com.valterix.novel.core.ui.util.formatRelativeDay
import com.valterix.novel.feature.booklist.FloorBooklistCard
import kotlinx.coroutines.launch

/**
 * Number of hot replies shown while HotRepliesCard is collapsed. It is also the threshold above
 * which the expand/collapse row appears.
 */
const val HOT_REPLY_PREVIEW = 3

/**
 * 帖子页底栏：回复输入入口 + 举报 + 打赏 + 点赞。
 */
@Composable
fun PostBottomBar(
    likeCount: Int,
    isLiked: Boolean,
    onToggleLike: () -> Unit,
    reportTargetId: String,
    reportSubmitter: ReportSubmitter,
    reportTargetType: String = "POST",
    reportTargetLabel: String? = null,
    onOpenComposer: () -> Unit,
    onReward: () -> Unit = {},
    tipAmount: Int = 0,
) {
    val extended = NovelTheme.extended
    // picking：举报弹窗是否打开；reported：已提交过举报。
    var picking by remember { mutableStateOf(false) }
    // The MutableState object is kept, not only the delegated value, because the object itself is
    // passed to submitPostBottomBarReport. `remember` has no key, so the flag lasts as long as
    // this bar stays in composition, even if reportTargetId changes.
    val reportedState = remember { mutableStateOf(false) }
    val reported by reportedState
    // The scope is bound to this composable, so a submission still running is cancelled when the
    // bar leaves composition.
    val scope = rememberCoroutineScope()
    Surface(color = MaterialTheme.colorScheme.surface, shadowElevation = 8.dp) {
        // Pads the content above the system navigation bar while the Surface colour and shadow
        // still reach the screen edge.
        Column(modifier = Modifier.windowInsetsPadding(WindowInsets.navigationBars)) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s2),
                horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // 点击假输入框打开回复编辑器。
                Surface(
                    onClick = onOpenComposer,
                    modifier = Modifier.weight(1f),
                    shape = NovelFullShape,
                    color = extended.bgSurface3,
                ) {
                    // Only a look-alike input: the enclosing Surface handles the click. The
                    // placeholder takes the remaining width and the emoji icon is decorative.
                    Row(
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "说点什么…",
                            modifier = Modifier.weight(1f),
                            color = extended.textLow,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        Icon(
                            Icons.Outlined.EmojiEmotions,
                            "表情",
                            Modifier.size(18.dp),
                            tint = extended.textLow,
                        )
                    }
                }
                // After a report, the flag button is replaced by static text, so the dialog cannot
                // be reopened while this composition lives.
                if (reported) {
                    Text("已举报", color = extended.textDis, style = MaterialTheme.typography.bodySmall)
                } else {
                    FloorActionButton(Icons.Outlined.Flag, "举报", false, { picking = true }, true)
                }
                // tipAmount is passed as text even when it is 0.
                FloorActionButton(Icons.Filled.CardGiftcard, "打赏", false, onReward, true, tipAmount.toString())
                // The icon switches between filled and outline with isLiked. The description
                // carries the count, for example "点赞 12" when likeCount is 12.
                FloorActionButton(
                    if (isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                    "点赞 $likeCount",
                    isLiked,
                    onToggleLike,
                    true,
                    likeCount.toString(),
                )
            }
        }
    }
    // The dialog is emitted outside the Surface, so it composes on its own and is not part of the
    // bar layout.
    if (picking) {
        // The title falls back to the raw target id when no label is given.
        ReportDialog(
            reportTargetLabel ?: reportTargetId,
            { picking = false },
            { reason, detail ->
                picking = false
                // `picking` is cleared before the launch, so the dialog closes at once and does
                // not wait for the submission to finish.
                scope.launch {
                    submitPostBottomBarReport(reportSubmitter, reportTargetType, reportTargetId, reason, detail, reportedState)
                }
            },
        )
    }
}

/** 主楼：作者区 + 标题 + 正文 + 图片网格 + 推荐书目 + 引用的书单卡。 */
@Composable
fun MainPostFloor(
    content: PostMainFloorContent,
    header: PostDetailHeader?,
    onOpenImage: (List<String>, Int) -> Unit = { _, _ -> },
    onManage: (() -> Unit)? = null,
    onBanBook: ((FloorBook) -> Unit)? = null,
    booklistCards: List<FloorBooklistCardDto> = emptyList(),
    onOpenBooklist: ((String) -> Unit)? = null,
) {
    // header 为空或字段缺失时回退到 content。
    val authorName = header?.authorName ?: content.authorNick
    // When a header exists, badges come only from its flags and content.badges is ignored. For
    // example, isPinned with pinScope "GLOBAL" plus isEssence gives ["全站置顶", "精华"], and a header
    // with neither flag gives an empty list.
    val authorBadges = if (header != null) {
        buildList {
            if (header.isPinned) add(if (header.pinScope == "GLOBAL") "全站置顶" else "置顶")
            if (header.isEssence) add("精华")
        }
    } else {
        content.badges
    }
    // Uses the header's publishedAt only when it is non-blank and formatRelativeDay returns
    // non-null. A null header, a blank time or a failed format all fall back to content.createdAt.
    val time = header?.publishedAt?.takeIf { it.isNotBlank() }?.let { formatRelativeDay(it) ?: content.createdAt } ?: content.createdAt
    val title = header?.title ?: content.title
    // The end padding is only cardEndInset. Text blocks below add back gutter minus cardEndInset,
    // so text keeps a full gutter on the right while book cards run closer to the edge.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(NovelDimens.gutter, NovelDimens.gutter, NovelDimens.cardEndInset, NovelDimens.gutter),
    ) {
        // Holds the head, title, body, images and the books section title. All of them get the
        // full right gutter.
        Column(modifier = Modifier.padding(end = NovelDimens.gutter - NovelDimens.cardEndInset)) {
            // Name, badges and time may come from the header, but the public id, avatar, badge
            // icons and floor number always come from content.
            FloorAuthorHead(
                nick = authorName,
                authorPublicId = content.authorPublicId,
                avatarUrl = content.authorAvatarUrl,
                badgeItems = content.authorBadgeItems,
                badges = authorBadges,
                sub = time,
                floorNo = content.floorNo,
                avatarSize = NovelDimens.avatarMd,
                nameLineHeight = floorNameLineHeight(),
                onManage = onManage,
            )
            Text(
                title,
                modifier = Modifier.padding(top = NovelSpacing.s1, bottom = NovelSpacing.s2),
                color = NovelTheme.extended.textHi,
                style = textStyleOf(19.sp, FontWeight.Bold, 1.42f),
            )
            // 正文中的 @ 提及高亮。
            SelectableText(
                bodyAnnotated(content.body, content.mentions),
                style = textStyleOf(15.sp, FontWeight.Normal, 1.75f),
                color = NovelTheme.extended.textMid,
            )
            // ImageGrid receives onOpenImage unchanged, with its (image list, index) shape.
            if (content.images.isNotEmpty()) ImageGrid(content.images, onOpenImage)
            // The section title sits inside the padded column so it lines up with the text. For
            // three books it reads "本帖推荐书目 · 3 本".
            if (content.books.isNotEmpty()) {
                SectionTitleRow("本帖推荐书目", "${content.books.size} 本")
            }
        }
        if (content.books.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2)) {
                // The ban callback is bound to each book here. When onBanBook is null, each card
                // receives null instead of a lambda.
                content.books.forEach { book -> FloorBookCard(book, onBanBook = onBanBook?.let { banBook -> { banBook(book) } }) }
            }
        }
        // 本楼引用的书单卡。
        if (booklistCards.isNotEmpty()) {
            // Booklist cards get a gutter on both sides, unlike the book cards above, which span
            // the outer column's width.
            Column(
                modifier = Modifier.padding(start = NovelDimens.gutter, top = NovelSpacing.s3, end = NovelDimens.gutter),
                verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
            ) {
                // Each card's click is bound to its booklistId. With no onOpenBooklist, onClick is
                // null.
                booklistCards.forEach { card ->
                    FloorBooklistCard(card, onClick = onOpenBooklist?.let { openBooklist -> { openBooklist(card.booklistId) } })
                }
            }
        }
    }
}

/** 楼下动作栏（点赞/回复/打赏）+ 可选的管理与举报入口及举报弹窗。 */
@Composable
@Suppress("UNUSED_PARAMETER")
private fun FloorActionsWithDivider(
    onManage: (() -> Unit)? = null,
    likeCount: Int,
    isLiked: Boolean,
    onToggleLike: () -> Unit,
    inReply: Boolean,
    replyScope: ReplyScope = ReplyScope.SUB_REPLY,
    reportTargetId: String? = null, // 为 null 时不显示举报入口
    reportTargetType: String = "REPLY",
    reportTargetLabel: String? = null,
    reportSubmitter: ReportSubmitter = noOpReportSubmitter,
    onReply: () -> Unit = {},
    onReward: () -> Unit = {},
    tipAmount: Int = 0,
) {
    val extended = NovelTheme.extended
    var picking by remember { mutableStateOf(false) }
    val reportedState = remember { mutableStateOf(false) }
    val reported by reportedState
    val scope = rememberCoroutineScope()
    // Arguments are positional: counts and callbacks first, then the modifier, then the lambda
    // that supplies the manage and report controls, then tipAmount.
    FloorActionBar(
        likeCount,
        isLiked,
        onToggleLike,
        onReward,
        onReply,
        Modifier.padding(top = NovelSpacing.s2),
        {
            // The manage entry appears only when a handler is given. The spacer keeps it apart
            // from the report control.
            if (onManage != null) {
                FloorActionButton(null, "管理", false, onManage)
                Spacer(Modifier.width(NovelSpacing.s2))
            }
            // A null reportTargetId removes the report control and its "已举报" text entirely.
            if (reportTargetId != null) {
                if (reported) {
                    Text("已举报", color = extended.textDis, style = MaterialTheme.typography.bodySmall)
                } else {
                    FloorActionButton(Icons.Outlined.Flag, "举报", false, { picking = true }, true)
                }
            }
        },
        tipAmount,
    )
    // Rechecking reportTargetId here lets the compiler treat it as a non-null String inside the
    // confirm lambda below.
    if (picking && reportTargetId != null) {
        ReportDialog(
            reportTargetLabel ?: reportTargetId,
            { picking = false },
            { reason, detail ->
                picking = false
                // Same flow as the bottom bar, but through submitFloorActionReport. The state
                // object is passed so the helper can reach the shared `reported` flag.
                scope.launch {
                    submitFloorActionReport(reportSubmitter, reportTargetType, reportTargetId, reason, detail, reportedState)
                }
            },
        )
    }
}

/** 楼层列表底部：新楼提示 + 刷新中/点击加载更多或刷新。 */
@Composable
fun FloorLoadMoreSection(
    visible: Boolean,
    hasMore: Boolean,
    loading: Boolean,
    newFloorHint: String?,
    onLoadMore: () -> Unit,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Emits nothing at all when not visible, so no padding space is left behind.
    if (!visible) return
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
        verticalArrangement = Arrangement.spacedBy(NovelSpacing.sm),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The new-floor hint shows whenever it is non-null, including while loading, above the
        // status line.
        if (newFloorHint != null) {
            Text(newFloorHint, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
        }
        // Loading takes precedence: the clickable text is not composed, so taps cannot trigger a
        // second load while one is in progress.
        if (loading) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
                Text("刷新中…", color = novelThemeTextDis(), style = MaterialTheme.typography.bodySmall)
            }
        } else {
            // 有更多时加载下一页，否则重新拉取。
            Text(
                if (hasMore) "点击加载更多" else "暂无更多回复",
                modifier = Modifier.clickable { if (hasMore) onLoadMore() else onRefresh() },
                color = novelThemeTextDis(),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * A top-of-list counterpart to FloorLoadMoreSection with no visibility flag, so the caller decides
 * whether to compose it at all. While loading, a spinner replaces the clickable prompt.
 */
@Composable
fun LoadEarlierFloorsRow(
    loading: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (loading) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
                Text("加载中…", color = novelThemeTextDis(), style = MaterialTheme.typography.bodySmall)
            }
        } else {
            Text(
                "↑ 加载更早的楼层",
                modifier = Modifier.clickable(onClick = onClick),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Static empty state for the reply list, drawn on the surface colour with s6 padding all round.
 */
@Composable
fun ReplyEmptyHint() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(NovelSpacing.s6),
        contentAlignment = Alignment.Center,
    ) {
        Text("楼主还没有回复", color = novelThemeTextDis(), style = MaterialTheme.typography.bodySmall)
    }
}

/** 主楼作者区：头像 + 昵称/徽章 + 副标题，右侧置顶/精华徽章、管理入口与楼号。 */
@Composable
private fun FloorAuthorHead(
    nick: String,
    authorPublicId: String = "",
    avatarUrl: String? = null,
    badgeItems: List<AuthorBadge>,
    badges: List<String>,
    sub: String,
    floorNo: String?,
    avatarSize: Dp,
    nameLineHeight: Dp,
    onManage: (() -> Unit)? = null,
) {
    val extended = NovelTheme.extended
    Row(verticalAlignment = Alignment.Top) {
        // AlignedAvatar receives the same nameLineHeight as the name row below, so the avatar
        // centre lines up with the name's centre.
        AlignedAvatar(nick, authorPublicId, avatarSize, nameLineHeight, avatarUrl)
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            // A fixed height that matches the avatar box. Changing one of them without the other
            // breaks the alignment.
            Row(
                modifier = Modifier.height(nameLineHeight),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    nick,
                    color = extended.textHi,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = textStyleOf(15.sp, FontWeight.SemiBold, 1f),
                )
                AuthorBadgeIcons(badgeItems, size = 22.dp)
            }
            Text(
                sub,
                modifier = Modifier.padding(top = 2.dp),
                color = extended.textLow,
                style = MaterialTheme.typography.bodySmall.asNumStyle(),
            )
        }
        // The right-hand cluster and its start padding appear only if there is at least one badge,
        // a floor number or a manage handler. With none of these, the author column keeps the full
        // width.
        if (!(badges.isEmpty() && floorNo == null && onManage == null)) {
            Row(
                modifier = Modifier.padding(start = NovelSpacing.s2),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only the badge specs are filled in here. The colour is chosen by text: "全站置顶"
                // uses error colours, "置顶" uses top colours, and any other text, including "精华",
                // uses essence colours.
                UserBadgeRow(
                    emptyList(),
                    null,
                    badges.map {
                        when (it) {
                            "全站置顶" -> BadgeSpec(it, extended.errorSoft, extended.error)
                            "置顶" -> BadgeSpec(it, extended.topSoft, extended.top)
                            else -> BadgeSpec(it, extended.essenceSoft, extended.essence)
                        }
                    },
                )
                // The manage entry sits between the badges and the floor number.
                if (onManage != null) {
                    FloorActionButton(null, "管理", false, onManage)
                    Spacer(Modifier.width(NovelSpacing.s1))
                }
                if (floorNo != null) {
                    Text(
                        floorNo,
                        color = extended.textDis,
                        style = MaterialTheme.typography.bodySmall.asNumStyle(),
                    )
                }
            }
        }
    }
}

/** 头像放在与昵称行等高的盒子里居中，使头像中心与昵称中心对齐；点击打开用户主页。 */
@Composable
fun AlignedAvatar(
    name: String,
    publicId: String,
    avatarSize: Dp,
    nameLineHeight: Dp,
    avatarUrl: String? = null,
) {
    // The profile opener comes from a composition local, so callers pass no navigation callback.
    val openProfile = LocalOpenUserProfile.current
    // The box height is the name-line height, not the avatar size. The avatar is centred within
    // it.
    Box(
        modifier = Modifier.height(nameLineHeight),
        contentAlignment = Alignment.Center,
    ) {
        // unbounded wrapContentSize lets a larger avatar overflow the box while staying centred.
        // For example, a 40dp avatar in a 22dp box overhangs 9dp above and below. Clicking is
        // disabled when publicId is blank.
        UserAvatar(
            name,
            Modifier
                .wrapContentSize(unbounded = true)
                .clickable(enabled = publicId.isNotBlank(), onClick = { openProfile(publicId) }),
            avatarSize,
            avatarUrl,
        )
    }
}

/**
 * 热门回复卡：折叠时只显示前 HOT_REPLY_PREVIEW 条，超出时末行提供展开/收起。
 */
@Composable
fun HotRepliesCard(
    floors: List<PostReplyContent>,
    expanded: Boolean,
    onToggle: () -> Unit,
    renderFloor: @Composable (PostReplyContent, Boolean) -> Unit,
) {
    val community = NovelTheme.community

    // For example, with 5 floors the collapsed card shows the first 3. With `expanded` set, it
    // shows all 5.
    val shown = if (expanded) floors else floors.take(HOT_REPLY_PREVIEW)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = NovelSpacing.s2)
            .clip(RoundedCornerShape(12.dp))
            .background(community.soft)
            // 左侧强调色竖条。
            .drawBehind {
                // Drawn after the clip, so the 3dp bar at the left edge follows the card's rounded
                // corners. It spans the full card height.
                drawRect(
                    color = community.main.copy(alpha = 0.65f),
                    size = Size(3.dp.toPx(), size.height),
                )
            },
    ) {
        // The header row holds the title and a trailing spacer.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = NovelSpacing.s3, vertical = NovelSpacing.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("热门回复", color = community.ink, style = textStyleOf(13.5.sp, FontWeight.Bold, 1.4f))
            Spacer(Modifier.width(NovelSpacing.s2))
        }
        // Every hot reply is rendered with `true` as the second argument, so the caller's
        // renderFloor can style rows inside this card differently.
        shown.forEach { renderFloor(it, true) }
        // The toggle row appears only when there are more floors than the preview. Exactly 3
        // floors shows no toggle. Collapsed with 5 floors, it reads "展开全部 5 层 ›".
        if (floors.size > HOT_REPLY_PREVIEW) {
            Text(
                if (expanded) "收起" else "展开全部 ${floors.size} 层 ›",
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onToggle)
                    .padding(vertical = NovelSpacing.s3),
                color = community.main,
                textAlign = TextAlign.Center,
                style = textStyleOf(12.5.sp, FontWeight.Medium, 1.4f),
            )
        }
    }

}

/** 回复区工具栏：左侧「全部回复/只看楼主」，右侧排序切换。 */
@Composable
fun ReplyToolbar(
    onlyOp: Boolean,
    sort: FloorSort,
    onOnlyOpChange: (Boolean) -> Unit,
    onSortChange: (FloorSort) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
        horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each toggle sends a fixed value. Tapping the already-selected scope sends the same value
        // again, and the caller decides whether that matters.
        ReplyScopeToggle("全部回复", !onlyOp) { onOnlyOpChange(false) }
        ReplyScopeToggle("只看楼主", onlyOp) { onOnlyOpChange(true) }
        Spacer(Modifier.weight(1f))
        // One toggle per FloorSort entry, in declaration order, labelled by option.label. The
        // entry equal to `sort` is shown as selected.
        FloorSort.entries.forEach { option ->
            SortToggle(option.label, sort == option) {
                onSortChange(option)
            }
        }
    }
}

@Composable
private fun ReplyScopeToggle(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The 32dp minimum height gives a taller touch target than the text alone.
    val extended = NovelTheme.extended
    // 无底色，选中态加粗并用高亮文字色。
    Box(
        modifier = Modifier
            .heightIn(min = 32.dp)
            .clickable(onClick = onClick)
            .padding(vertical = NovelSpacing.s1),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = if (selected) extended.textHi else extended.textLow,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            ),
        )
    }
}

@Composable
private fun SortToggle(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Same shape as ReplyScopeToggle, but with bodySmall text, and the selected state uses the
    // primary colour instead of textHi.
    val extended = NovelTheme.extended
    // 无底色，选中态加粗并用主色。
    Box(
        modifier = Modifier
            .heightIn(min = 32.dp)
            .clickable(onClick = onClick)
            .padding(vertical = NovelSpacing.s1),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = if (selected) MaterialTheme.colorScheme.primary else extended.textLow,
            maxLines = 1,
            style = MaterialTheme.typography.bodySmall.copy(
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            ),
        )
    }
}

/**
 * 回复楼层：头像 + 昵称/楼主/徽章 + 时间与楼号 + 引用 + 正文 + 图片/书籍/书单 + 子回复块 + 动作栏。
 * @param highlight 定位到的楼层以浅色底高亮。
 * @param deleted 已删除的楼层只显示占位条。
 * @param flat 为 true 时使用透明底色。
 */
@Composable
@Suppress("UNUSED_PARAMETER")
fun ReplyFloor(
    floorNo: String,
    replyId: String = "", // 非空时作为举报目标 id
    nick: String,
    authorPublicId: String = "",
    authorAvatarUrl: String? = null,
    level: String,
    time: String,
    body: String,
    mentions: List<MentionRef> = emptyList(),
    likeCount: Int,
    badgeItems: List<AuthorBadge> = emptyList(),
    roles: List<String> = emptyList(),
    isOp: Boolean = false,
    badges: List<String> = emptyList(),
    quotedName: String? = null,
    quotedText: String? = null,
    books: List<FloorBook> = emptyList(),
    booklistCards: List<FloorBooklistCardDto> = emptyList(),
    onOpenBooklist: ((String) -> Unit)? = null,
    images: List<String> = emptyList(),
    onOpenImage: (List<String>, Int) -> Unit = { _, _ -> },
    children: List<PostSubReplyContent> = emptyList(),
    childTotal: Int = children.size,
    hiddenChild: (PostSubReplyContent) -> Boolean = { false },
    onReplyFloor: () -> Unit = {},
    onOpenSheet: () -> Unit = {},
    onOpenChildInSheet: (PostSubReplyContent) -> Unit = {},
    highlight: Boolean = false,
    isLiked: Boolean = false,
    onToggleLike: () -> Unit = {},
    onReward: () -> Unit = {},
    tipAmount: Int = 0,
    reportSubmitter: ReportSubmitter = noOpReportSubmitter,
    onManage: (() -> Unit)? = null,
    onBanBook: ((FloorBook) -> Unit)? = null,
    deleted: Boolean = false,
    flat: Boolean = false,
) {
    val extended = NovelTheme.extended

    // A deleted floor shows only a pill with its floor number and returns early. Body, media,
    // sub-replies and actions are all skipped.
    if (deleted) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = NovelDimens.gutter, vertical = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(extended.bgSurface2)
                    .padding(horizontal = NovelSpacing.s3, vertical = 5.dp),
            ) {
                Text(
                    "该楼层已被删除 · $floorNo",
                    color = extended.textMid,
                    textAlign = TextAlign.Center,
                    style = textStyleOf(13.5.sp, FontWeight.Medium, 1.4f),
                )
            }
        }
        return
    }

    // flat wins over highlight: a flat, highlighted floor is still transparent.
    val bg = when {
        flat -> Color.Transparent
        highlight -> extended.infoSoft.copy(alpha = 0.55f)
        else -> MaterialTheme.colorScheme.surface
    }
    // Avatar width plus the 10dp spacer used below. Images, books, booklists and sub-replies start
    // here so they line up with the text column. Change both together.
    val contentStart = NovelDimens.avatarSm + 10.dp
    // As in the main floor, the outer end padding is cardEndInset, and each inner block adds back
    // gutter minus cardEndInset.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(bg)
            .padding(NovelDimens.gutter, 9.dp, NovelDimens.cardEndInset, 9.dp),
    ) {
        Row(
            modifier = Modifier.padding(end = NovelDimens.gutter - NovelDimens.cardEndInset),
            verticalAlignment = Alignment.Top,
        ) {
            // Avatar and name row share replyNameLineHeight so their centres line up.
            AlignedAvatar(nick, authorPublicId, NovelDimens.avatarSm, replyNameLineHeight(), authorAvatarUrl)
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Row(
                    modifier = Modifier.height(replyNameLineHeight()),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // This inner row is weighted, so it is measured after time and floorNo. A long
                    // nick therefore ellipsizes instead of pushing them off the row.
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            nick,
                            color = extended.textHi,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = textStyleOf(14.sp, FontWeight.SemiBold, 1f),
                        )
                        // The "楼主" chip shows only when isOp is true.
                        if (isOp) TagChip("楼主")
                        AuthorBadgeIcons(badgeItems, size = 22.dp)
                        // 只显示置顶/精华类徽章。
                        val pinBadges = badges.filter { it == "置顶" || it == "全站置顶" || it == "精华" }
                        // Every kept badge uses essence colours here, including "置顶" and "全站置顶",
                        // unlike the author head on the main floor.
                        if (pinBadges.isNotEmpty()) {
                            UserBadgeRow(
                                emptyList(),
                                null,
                                pinBadges.map { BadgeSpec(it, extended.essenceSoft, extended.essence) },
                            )
                        }
                    }
                    Spacer(Modifier.width(NovelSpacing.s2))
                    Text(
                        time,
                        color = extended.textLow,
                        maxLines = 1,
                        style = textStyleOf(11.5.sp, FontWeight.Normal, 1f).asNumStyle(),
                    )
                    Spacer(Modifier.width(NovelSpacing.s1))
                    Text(
                        floorNo,
                        color = extended.textDis,
                        maxLines = 1,
                        style = textStyleOf(12.5.sp, FontWeight.Medium, 1f).asNumStyle(),
                    )
                }
                // The quote shows whenever quotedName is present. A null quotedText becomes an
                // empty string.
                if (quotedName != null) QuoteBlock(quotedName, quotedText ?: "")
                // A blank body is skipped entirely, for example on an image-only reply, so no
                // empty text block adds top padding.
                if (body.isNotBlank()) {
                    SelectableText(
                        bodyAnnotated(body, mentions),
                        Modifier.padding(top = NovelSpacing.s1),
                        textStyleOf(15.sp, FontWeight.Normal, 1.55f),
                        extended.textMid,
                    )
                }
            }
        }
        // 图片、书籍、书单与正文左沿对齐（头像宽 + 间距）。
        if (images.isNotEmpty()) {
            // Adapts the grid's index-only click to the (image list, index) shape of onOpenImage.
            FloorImageGrid(
                images,
                { index -> onOpenImage(images, index) },
                Modifier.padding(
                    start = contentStart,
                    top = NovelSpacing.s2,
                    end = NovelDimens.gutter - NovelDimens.cardEndInset,
                ),
            )
        }
        // Each book is bound to its own ban callback. With no onBanBook, the card receives null.
        books.forEach { book ->
            FloorBookCard(
                book,
                Modifier.padding(start = contentStart, top = NovelSpacing.s1),
                onBanBook?.let { banBook -> { banBook(book) } },
            )
        }
        booklistCards.forEach { card ->
            FloorBooklistCard(
                card,
                Modifier.padding(start = contentStart, top = NovelSpacing.s1),
                onOpenBooklist?.let { openBooklist -> { openBooklist(card.booklistId) } },
            )
        }
        // Called even when children is empty. The end inset is s1 wider than the text column's.
        SubReplyBlock(
            children,
            childTotal,
            Modifier.padding(
                start = contentStart,
                top = NovelSpacing.s2,
                end = NovelDimens.gutter - NovelDimens.cardEndInset + NovelSpacing.s1,
            ),
            hiddenChild,
            onOpenSheet,
            onOpenChildInSheet,
        )
        Box(modifier = Modifier.padding(end = NovelDimens.gutter - NovelDimens.cardEndInset)) {
            // A blank replyId becomes null, which hides the report entry. The floor number is used
            // as the dialog label.
            FloorActionsWithDivider(
                onManage = onManage,
                likeCount = likeCount, isLiked = isLiked, onToggleLike = onToggleLike,
                inReply = true, replyScope = ReplyScope.SUB_REPLY,
                reportTargetId = replyId.takeIf { it.isNotBlank() }, reportTargetLabel = floorNo, reportSubmitter = reportSubmitter,
                onReply = onReplyFloor, onReward = onReward, tipAmount = tipAmount,
            )
        }
    }
}
