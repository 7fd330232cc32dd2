/*
 * Shows a fully expanded modal bottom sheet for picking a CommunitySection. CommunitySwitchSheet
 * builds a section-to-post-count map from the given communities, draws a drag handle and header
 * text, then renders one CommunitySwitchOption per CommunitySection entry in enum order. Each
 * option reads its fixed name from COMMUNITY_SWITCH_INFO and its colours from communityColorsFor,
 * and highlights itself when it matches currentSection. Taps only call onSelect, and onDismiss is
 * wired only to the sheet's dismiss request, so closing the sheet after a selection is left to the
 * caller.
 */
package com.valterix.novel.feature.community

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valterix.novel.core.data.model.Community
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.ui.theme.NovelExtendedColors
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import com.valterix.novel.core.ui.theme.communityColorsFor
import com.valterix.novel.core.ui.util.sectionDescription
import com.valterix.novel.feature.onboarding.avatarChar

/**
 * 社区切换 sheet。
 *
 * 4 个分区纵向排列：变百 / 变嫁 / 变单 / 水区 · 综合闲聊。
 * 每个分区一行 · 头像 + 中文名 + 描述 + 帖数。
 */

/** 4 个分区的名称与描述。 */
private val COMMUNITY_SWITCH_INFO: Map<CommunitySection, CommunitySwitchInfo> = mapOf(
    CommunitySection.BIANBAI to CommunitySwitchInfo(
        name = "变百社区",
        description = "变身百合+纯百的讨论区",
    ),
    CommunitySection.BIANJIA to CommunitySwitchInfo(
        name = "变嫁社区",
        description = "变身嫁人讨论区",
    ),
    CommunitySection.BIANDAN to CommunitySwitchInfo(
        name = "变单社区",
        description = "男人和女人都只会影响拔刀的速度",
    ),
    CommunitySection.SHUIQU to CommunitySwitchInfo(
        name = "水区 · 综合闲聊",
        description = "不限题材的综合讨论与站务闲聊",
    ),
)

/**
 * 社区切换 sheet · modal bottom sheet skipPartiallyExpanded。
 *
 * @param currentSection 当前分区 · 对应行高亮背景
 * @param communities 4 个分区的社区数据
 * @param onSelect 用户点击分区时回调
 * @param onDismiss 关闭 sheet
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommunitySwitchSheet(
    currentSection: CommunitySection,
    communities: List<Community>,
    onSelect: (CommunitySection) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors: NovelExtendedColors = NovelTheme.extended
    // skipPartiallyExpanded = true means the sheet has no half-height state and opens straight to
    // fully expanded.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Sections missing from communities have no key here, so their row shows "— 帖". If two
    // communities share a section, associate keeps the later one's totalPosts.
    val communitiesBySection = communities.associate { it.section to it.totalPosts }
    // Only the top two corners are rounded, so the sheet sits flush against the bottom edge.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
        shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp, bottomStart = 0.dp, bottomEnd = 0.dp),
        scrimColor = colors.scrim,
    ) {
        // Horizontal padding is zero so each row's divider and selected background span the full
        // sheet width; rows add their own 18.dp inset.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 0.dp, end = 0.dp, bottom = NovelSpacing.s3),
        ) {
            // Drag handle
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = NovelSpacing.s1, bottom = NovelSpacing.s3),
                contentAlignment = Alignment.Center,
            ) {
                // A 999.dp corner radius is clamped to half the 4.dp height, which turns the 34×4
                // bar into a pill.
                Box(
                    modifier = Modifier
                        .width(34.dp)
                        .height(4.dp)
                        .background(colors.dividerStrong, RoundedCornerShape(999.dp)),
                )
            }
            // Header 文案
            Text(
                text = "切换社区",
                modifier = Modifier.padding(start = 18.dp, end = 18.dp, bottom = 10.dp),
                color = colors.textHi,
                style = TextStyle(
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            // lineHeight is 1.55 times the font size (11.5 × 1.55 = 17.825).
            Text(
                text = "三个类型社区各有独立的主题色；水区使用中性色，且不属于书籍类型。",
                modifier = Modifier.padding(start = 18.dp, end = 18.dp, bottom = 12.dp),
                color = colors.textLow,
                style = TextStyle(
                    fontSize = 11.5.sp,
                    lineHeight = 17.825.sp,
                ),
            )
            // 4 个分区行
            CommunitySection.entries.forEach { section ->
                CommunitySwitchOption(
                    section = section,
                    posts = communitiesBySection[section],
                    communities = communities,
                    selected = section == currentSection,
                    onClick = { onSelect(section) },
                )
            }
        }
    }
}

/**
 * Draws one selectable row, which is a divider followed by an avatar, name, description and post
 * count. The posts value comes from the parent's map, while name and avatar URL come from the
 * first community in the list whose section matches.
 */
@Composable
private fun CommunitySwitchOption(
    section: CommunitySection,
    posts: Long?,
    communities: List<Community>,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors: NovelExtendedColors = NovelTheme.extended
    val tokens = communityColorsFor(section)
    // getValue throws if a section has no entry in COMMUNITY_SWITCH_INFO, so every entry iterated
    // by the sheet needs a mapping there.
    val info = COMMUNITY_SWITCH_INFO.getValue(section)
    // When no community matches, the avatar falls back to info.name and section.avatarChar() with
    // no URL.
    val community = communities.firstOrNull { it.section == section }
    // Every row starts with its own 1.dp divider, so the first row is also separated from the
    // header text.
    Column(modifier = Modifier.fillMaxWidth()) {
        // 分隔线
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(colors.divider),
        )
        // Background and clickable are applied before padding, so the whole padded row is the
        // touch target and the tinted area. When selected, the row takes tokens.soft, and the
        // avatar switches from soft/ink to main/on.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(
                    Modifier
                        .background(if (selected) tokens.soft else MaterialTheme.colorScheme.surface)
                        .clickable(onClick = onClick),
                )
                .padding(horizontal = 18.dp, vertical = NovelSpacing.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Icon
            CommunityAvatar(
                name = community?.name ?: info.name,
                avatarUrl = community?.avatarUrl,
                fallbackGlyph = section.avatarChar(),
                size = 38.dp,
                cornerRadius = 11.dp,
                fontSize = 15.sp,
                background = if (selected) tokens.main else tokens.soft,
                foreground = if (selected) tokens.on else tokens.ink,
            )
            // Spacing between the avatar and the text column.
            Spacer(modifier = Modifier.width(NovelSpacing.s3))
            // 名称和说明
            Column(modifier = Modifier.weight(1f)) {
                // The title always uses the fixed info.name, even when a community's own name is
                // passed to the avatar.
                Text(
                    text = info.name,
                    color = colors.textHi,
                    style = TextStyle(
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The description is computed from the section and the full community list, and is
                // clipped to one line.
                Text(
                    text = sectionDescription(section, communities),
                    color = colors.textLow,
                    style = TextStyle(
                        fontSize = 11.sp,
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The count text has no weight, so the weighted text column takes whatever width
            // remains and ellipsizes instead of pushing the count off the row. The format uses the
            // default locale's grouping, so 12345 posts renders as "12,345 帖" in an English
            // locale.
            Spacer(modifier = Modifier.width(NovelSpacing.s2))
            // postCount
            Text(
                text = posts?.let { "%,d 帖".format(it) } ?: "— 帖",
                color = colors.textLow,
                style = asNumStyle(
                    TextStyle(
                        fontSize = 11.sp,
                    ),
                ),
                maxLines = 1,
            )
        }
    }
}
