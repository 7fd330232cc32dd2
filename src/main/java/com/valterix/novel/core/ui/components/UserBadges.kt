/*
 * Builds two Compose rows of user badges. UserBadgeRow turns role names, an optional level and
 * caller-styled tags into text chips, all drawn by TagChip. AuthorBadgeIcons turns AuthorBadge
 * models into HonorBadge icons, taking each badge's tone from its code. Spacing and colors come
 * from NovelSpacing and the theme, apart from the fixed role chip colors.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.data.model.AuthorBadge
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme

/**
 * 身份徽章行：显示角色（按 [roles]）+ 会员等级（[level]）+ 其他标签（[others]）。
 *
 * 空白的角色、等级和标签文字不显示；其他标签的颜色来自调用方传入的 [BadgeSpec]。
 */
@Composable
fun UserBadgeRow(
    roles: List<String>,
    level: String?,
    others: List<BadgeSpec>,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Chips keep a fixed order: roles in list order, then the level, then other tags; blank
        // entries are skipped, so roles ["执笔", " "] give one chip.
        roles.filter { it.isNotBlank() }.forEach { RoleChip(it) }
        // isNullOrBlank treats both null and whitespace-only levels as absent, so no empty level
        // chip is drawn.
        if (!level.isNullOrBlank()) LevelChip(level)
        others.filter { it.text.isNotBlank() }.forEach {
            TagChip(
                text = it.text,
                containerColor = it.containerColor,
                contentColor = it.contentColor,
            )
        }
    }
}

/** 角色胶囊（深色底浅色字）。 */
@Composable
private fun RoleChip(text: String) {
    // Role colors are hard-coded and do not follow the theme, unlike LevelChip.
    TagChip(text = text, containerColor = Color(0xFF2E4A3C), contentColor = Color(0xFFEAF6EF))
}

/** 会员等级胶囊（沿用主色容器）。 */
@Composable
private fun LevelChip(text: String) {
    // These colors are read from the current MaterialTheme, so they follow whatever scheme
    // NovelTheme supplies.
    TagChip(
        text = text,
        containerColor = MaterialTheme.colorScheme.primaryContainer,
        contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
    )
}

@Preview(name = "UserBadgeRow", showBackground = true)
@Composable
private fun UserBadgeRowPreview() {
    NovelTheme {
        // Shows a full row and a minimal row with no other tags.
        Column(modifier = Modifier.padding(NovelSpacing.s4), verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2)) {
            UserBadgeRow(
                roles = listOf("执笔", "读者", "管理"),
                level = "白银会员 LV5",
                others = listOf(BadgeSpec("完本推荐", Color(0xFF6B7280), Color.White)),
            )
            UserBadgeRow(roles = listOf("读者"), level = "黄金会员 LV6", others = emptyList())
        }
    }
}

/** 作者荣誉徽章图标行：最多显示 [max] 个；列表为空时不渲染。 */
@Composable
fun AuthorBadgeIcons(
    badges: List<AuthorBadge>,
    modifier: Modifier = Modifier,
    size: Dp = 16.dp,
    max: Int = 3,
) {
    // Returning before Row means an empty list emits no layout node at all.
    if (badges.isEmpty()) return
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // take keeps the first max badges in list order: five badges with max 3 show three. A max
        // of 0 leaves an empty Row, and a negative max makes take throw.
        badges.take(max).forEach { badge ->
            HonorBadge(
                text = badge.name,
                tone = badgeToneOfCode(badge.code),
                size = size,
                iconUrl = badge.iconUrl,
                // 等级类徽章（LEVEL_LV 开头）单独标记
                wide = badge.code.startsWith("LEVEL_LV", ignoreCase = true),
            )
        }
    }
}
