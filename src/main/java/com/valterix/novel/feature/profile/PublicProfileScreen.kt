/*
 * Loads another user's public profile and their former nicknames as two independent requests and
 * renders a loading, error or content view from the profile result. Both requests restart whenever
 * the repository, the publicId or reloadKey changes, so the error view's retry re-fetches both.
 * The content column stacks a header, two navigation rows, an optional former-nickname entry and a
 * badge wall. The image viewer and the former-nickname list are dialogs placed after the Scaffold
 * and driven by two local state variables. The header sets the viewer URL when the avatar is
 * tapped, and the entry button sets the dialog flag.
 */
package com.valterix.novel.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.FormerNickname
import com.valterix.novel.core.data.model.ProfileBadge
import com.valterix.novel.core.data.model.PublicProfile
import com.valterix.novel.core.ui.components.BadgeTone
import com.valterix.novel.core.ui.components.EmptyBadgeSlot
import com.valterix.novel.core.ui.components.ErrorView
import com.valterix.novel.core.ui.components.HonorBadge
import com.valterix.novel.core.ui.components.LoadingView
import com.valterix.novel.core.ui.components.RowItem
import com.valterix.novel.core.ui.components.ScreenBar
import com.valterix.novel.core.ui.components.SelectableText
import com.valterix.novel.core.ui.components.UserAvatar
import com.valterix.novel.core.ui.components.badgeInlineSize
import com.valterix.novel.core.ui.components.badgeToneOfCode
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.feature.detail.ImageViewerDialog
import com.valterix.novel.feature.detail.bodyAnnotated

/** 他人公开主页：头像点开看大图、点签名弹窗看全文；入口：历史发帖 / 创建的书单 / 曾用名 + 徽章墙。 */
@Composable
fun PublicProfileScreen(
    publicId: String,
    accountRepository: AccountRepository,
    onBack: () -> Unit,
    onOpenHistory: (publicId: String, nickname: String?) -> Unit = { _, _ -> },
    onOpenCreatedBooklists: (publicId: String) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Retry counter used only as a produceState key. Incrementing it cancels and relaunches both
    // loaders. Its value carries no other meaning.
    var reloadKey by remember { mutableIntStateOf(0) }
    // A null value means the first load is still running. produceState remembers its state without
    // keys, so on a retry the previous Failure stays on screen until the new result is assigned;
    // it is not reset to null.
    val state by produceState<ApiResult<PublicProfile>?>(null, accountRepository, publicId, reloadKey) {
        value = accountRepository.getPublicProfile(publicId)
    }
    // 曾用名：点击弹窗内列全。
    val formerState by produceState<ApiResult<List<FormerNickname>>?>(null, accountRepository, publicId, reloadKey) {
        value = accountRepository.formerNicknames(publicId)
    }
    // Both null (loading) and Failure collapse to an empty list. The button condition and the
    // dialog therefore see the same list.
    val formerList = (formerState as? ApiResult.Success)?.data.orEmpty()
    // Set by the entry button and cleared by the dialog's close and dismiss actions. The dialog is
    // drawn below, outside the Scaffold.
    var showFormerDialog by remember { mutableStateOf(false) }
    // 点头像 → 整图大屏
    var viewerUrl by remember { mutableStateOf<String?>(null) }

    // The title uses the nickname only after a successful load with a non-blank nickname, for
    // example "Abc 的个人主页". While loading, after an error, or for a blank nickname it stays "个人主页".
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            ScreenBar(
                title = (state as? ApiResult.Success)?.data?.nickname?.takeIf { it.isNotBlank() }
                    ?.let { "$it 的个人主页" } ?: "个人主页",
                onBack = onBack,
            )
        },
        containerColor = NovelTheme.extended.bgApp,
    ) { innerPadding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
        ) {
            // Binding state to a local val lets each branch smart-cast it. The retry callback in
            // the Failure branch bumps reloadKey.
            when (val current = state) {
                null -> LoadingView(message = "正在加载主页…")
                is ApiResult.Failure -> ErrorView(current.error.message, { reloadKey += 1 })
                is ApiResult.Success -> {
                    // 全卡可滚
                    Column(
                        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                    ) {
                        // Lambdas below capture this profile instance, so a later reload that
                        // changes the data also rebuilds the callbacks.
                        val profile = current.data
                        // The header reports the tapped avatar URL. Storing it in viewerUrl opens
                        // the viewer dialog after the Scaffold.
                        ProfileHero(profile, onAvatarClick = { url -> viewerUrl = url })
                        // Passes the nickname as-is, so the callback can receive null or a blank
                        // string.
                        RowItem(
                            icon = Icons.Filled.History,
                            title = "查看历史发帖",
                            subtitle = "TA 发布过的帖子与回复",
                            onClick = { onOpenHistory(profile.publicId, profile.nickname) },
                        )
                        // 创建的书单
                        RowItem(
                            icon = Icons.Filled.Book,
                            title = "查看创建的书单",
                            subtitle = "TA 建过的书单",
                            onClick = { onOpenCreatedBooklists(profile.publicId) },
                        )
                        // The spacer lives inside the condition so that a hidden entry leaves no
                        // extra gap above the badge wall.
                        if (formerList.isNotEmpty()) {
                            Spacer(Modifier.height(NovelSpacing.md))
                            FormerNicknameButton(formerList.size) { showFormerDialog = true }
                        }
                        Spacer(Modifier.height(NovelSpacing.md))
                        // The wall shows honorBadges, while the header shows wornBadges. These are
                        // two separate lists from the profile.
                        HonorWall(profile.honorBadges)
                        Spacer(Modifier.height(NovelSpacing.s6)) // 底部缓冲
                    }
                }
            }
        }
    }

    // Wraps the single URL in a one-element list and starts at index 0. Dismissing clears
    // viewerUrl, which removes the dialog.
    viewerUrl?.let { url -> ImageViewerDialog(listOf(url), 0, onDismiss = { viewerUrl = null }) }
    if (showFormerDialog) {
        // Reads the same formerList as the button, so the count and the rows always match.
        FormerNicknameDialog(formerList) { showFormerDialog = false }
    }
}

/** 「曾用名 N 个 · 查看」入口按钮。 */
@Composable
private fun FormerNicknameButton(count: Int, onClick: () -> Unit) {
    val extended = NovelTheme.extended
    // clickable comes after the horizontal padding, so the gutter on either side is outside the
    // tap area.
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = NovelDimens.gutter).clickable(onClick = onClick),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = NovelSpacing.md, vertical = NovelSpacing.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) takes the remaining width and pushes the count text to the right edge.
            Text(
                "曾用名",
                color = extended.textHi,
                style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
                modifier = Modifier.weight(1f),
            )
            // Shows the count only, for example 3 gives "3 个 · 查看". The names appear in the
            // dialog.
            Text("$count 个 · 查看", color = extended.textLow, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** 曾用名列表弹窗：列全 + 说明文案。 */
@Composable
private fun FormerNicknameDialog(items: List<FormerNickname>, onDismiss: () -> Unit) {
    // The close button and an outside tap both call the same onDismiss, so there is a single state
    // to reset.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("关闭") }
        },
        title = { Text("曾用名") },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
            ) {
                // The explanatory line sits inside the scrolling column, so it scrolls away
                // together with a long list.
                Text(
                    "以下昵称已被放弃，且不会再被任何人使用。",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Rows keep the order of the incoming list with no sorting. take(10) keeps the
                // first ten characters, so a timestamp shaped like YYYY-MM-DDThh:mm:ss shows as
                // YYYY-MM-DD, and a shorter string shows whole.
                items.forEach { former ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Weighting the nickname lets it wrap while keeping the date pinned to the
                        // right.
                        Text(
                            text = former.nickname,
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.weight(1f),
                        )
                        // 日期只显示到天；null 时不显示
                        former.releasedAt?.let { date ->
                            Text(
                                text = date.take(10),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }
        },
    )
}

/** 个人主页顶部：头像（点击看大图）+ 昵称 + 佩戴徽章 + 个签（点击弹窗看全文）。 */
@Composable
private fun ProfileHero(profile: PublicProfile, onAvatarClick: (String) -> Unit = {}) {
    val community = NovelTheme.community
    val extended = NovelTheme.extended
    // 昵称给了就显示；没给/空才「匿名用户」
    val nickname = profile.nickname?.takeIf { it.isNotBlank() }
    // The local val lets the clickable lambda below smart-cast the URL to non-null after the null
    // check.
    val avatarUrl = profile.avatarUrl
    Column(
        modifier = Modifier.fillMaxWidth().background(community.soft),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s4),
            verticalAlignment = Alignment.Top,
        ) {
            // 有头像才响应点击
            Surface(
                modifier = Modifier
                    .size(52.dp)
                    .then(if (avatarUrl != null) Modifier.clickable { onAvatarClick(avatarUrl) } else Modifier),
                shape = CircleShape,
                color = community.main,
                shadowElevation = 1.dp,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // Without an avatar, the circle shows the first character of the nickname, or
                    // of publicId if the nickname is null or blank. For example, "Abc" gives "A",
                    // and an empty or blank publicId gives "匿".
                    if (avatarUrl != null) {
                        // Uses the same 52dp as the Surface. The name falls back to publicId when
                        // there is no usable nickname.
                        UserAvatar(name = nickname ?: profile.publicId, size = 52.dp, avatarUrl = avatarUrl)
                    } else {
                        // 无头像：显示昵称首字，没有昵称退到 publicId 首字
                        Text(
                            text = nickname?.take(1) ?: profile.publicId.take(1).ifBlank { "匿" },
                            color = community.on,
                            style = TextStyle(fontSize = 21.sp, fontWeight = FontWeight.SemiBold),
                        )
                    }
                }
            }
            Spacer(Modifier.width(NovelSpacing.s3))
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Limited to one line with an ellipsis so a long nickname cannot push the
                    // badge row down.
                    Text(
                        text = nickname ?: "匿名用户",
                        color = extended.textHi,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
                    )
                }
                Spacer(Modifier.height(NovelSpacing.s2))
                // 优先渲染佩戴的徽章（最多 3 个）；空 → 灰空槽占位
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // An empty list shows a grey slot and a hint instead of leaving the row blank.
                    if (profile.wornBadges.isEmpty()) {
                        EmptyBadgeSlot(size = badgeInlineSize)
                        Spacer(Modifier.width(NovelSpacing.s2))
                        Text(text = "还没有徽章", color = extended.textLow, style = MaterialTheme.typography.bodySmall)
                    } else {
                        // Only the first three worn badges are shown. The spacer is added only
                        // before the second and later badges, so there is no leading gap. Codes
                        // starting with LEVEL_LV, in any case, get the wide form.
                        profile.wornBadges.take(3).forEachIndexed { index, badge ->
                            if (index > 0) Spacer(Modifier.width(NovelSpacing.s2))
                            HonorBadge(
                                text = badge.name,
                                tone = badgeToneOf(badge),
                                size = badgeInlineSize,
                                iconUrl = badge.iconUrl,
                                wide = badge.code.startsWith("LEVEL_LV", ignoreCase = true),
                            )
                        }
                    }
                }
                // 个人简介：默认 2 行，点击弹窗看全文
                val bio = profile.bio?.takeIf { it.isNotBlank() }
                if (bio != null) {
                    // Because this remember sits inside the bio branch, the open flag is dropped
                    // if the bio disappears. It starts closed again when the bio returns.
                    var bioOpen by remember { mutableStateOf(false) }
                    Spacer(Modifier.height(NovelSpacing.s1))
                    // Only the two-line preview text is tappable, not the whole header.
                    Text(
                        text = bio,
                        color = extended.textMid,
                        style = MaterialTheme.typography.bodySmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        modifier = Modifier.clickable { bioOpen = true },
                    )
                    if (bioOpen) {
                        // The dialog shows the full, untruncated bio in a scrolling column, so
                        // very long text stays reachable.
                        AlertDialog(
                            onDismissRequest = { bioOpen = false },
                            confirmButton = {
                                TextButton(onClick = { bioOpen = false }) { Text("关闭") }
                            },
                            title = { Text("个人简介") },
                            text = {
                                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                                    // The bio is passed through bodyAnnotated with an empty list
                                    // and shown with SelectableText.
                                    SelectableText(
                                        bodyAnnotated(bio, emptyList()),
                                        style = MaterialTheme.typography.bodyLarge,
                                    )
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}

/** 徽章墙：排序后横向排列（图标在上、名字在下），空则显示空槽 + 文案。 */
@Composable
private fun HonorWall(badges: List<ProfileBadge>) {
    val extended = NovelTheme.extended
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = NovelDimens.gutter),
        shape = MaterialTheme.shapes.medium,
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            modifier = Modifier.padding(NovelSpacing.md),
        ) {
            Text(
                "徽章墙",
                color = extended.textHi,
                style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
            )
            Spacer(Modifier.height(NovelSpacing.s3))
            // The placeholder slot uses the same 36dp as real wall badges, so the row height
            // matches either way.
            if (badges.isEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    EmptyBadgeSlot(size = 36.dp)
                    Spacer(Modifier.width(NovelSpacing.s2))
                    Text("暂无徽章", color = extended.textLow, style = MaterialTheme.typography.bodySmall)
                }
            } else {
                // Badges scroll sideways instead of wrapping. Each badge takes a fixed 62dp
                // column, with s3 spacing between columns.
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s3),
                ) {
                    // sortedBy returns a new ascending list and leaves the caller's list
                    // untouched. The sort is stable, so badges with equal badgeOrder keep their
                    // incoming order.
                    badges.sortedBy { it.badgeOrder }.forEach { badge ->
                        Column(
                            modifier = Modifier.width(62.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // The wide rule for LEVEL_LV codes is the same as in the header, so a
                            // badge has the same shape in both places.
                            HonorBadge(
                                text = badge.name,
                                tone = badgeToneOf(badge),
                                size = 36.dp,
                                iconUrl = badge.iconUrl,
                                wide = badge.code.startsWith("LEVEL_LV", ignoreCase = true),
                            )
                            Spacer(Modifier.height(NovelSpacing.s1))
                            // No maxLines is set, so a long name wraps within the 62dp column,
                            // stays centred, and can make that column taller.
                            Text(
                                text = badge.name,
                                color = extended.textLow,
                                textAlign = TextAlign.Center,
                                style = TextStyle(fontSize = 10.sp, lineHeight = 13.5.sp),
                            )
                        }
                    }
                }
            }
        }
    }
}

/** ProfileBadge → HonorBadge 色族，按徽章 code 委托 badgeToneOfCode。 */
internal fun badgeToneOf(badge: ProfileBadge): BadgeTone = badgeToneOfCode(badge.code)
