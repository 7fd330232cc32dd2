/*
 * Renders a small rounded level badge whose background and text colors come from a fixed ten-entry
 * table keyed by level. Helpers turn a "Lv.N" badge string into that tag, or into nothing when the
 * string does not parse.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valterix.novel.core.ui.theme.LocalDarkTheme
import com.valterix.novel.core.ui.theme.asNumStyle

/**
 * 书架用户等级标签（面板式徽标）。
 *
 * 颜色 token 见 [TIERS]。
 */
private data class LevelTier(val bg: Long, val ink: Long)

// 各等级的背景色与文字色
private val TIERS = mapOf(
    1 to LevelTier(0xFF6E7A8CL, 0xFFFFFFFFL),
    2 to LevelTier(0xFF5A6E8CL, 0xFFFFFFFFL),
    3 to LevelTier(0xFF2F6FB5L, 0xFFFFFFFFL),
    4 to LevelTier(0xFF3E4E9EL, 0xFFFFFFFFL),
    5 to LevelTier(0xFF7B4FA8L, 0xFFFFFFFFL),
    6 to LevelTier(0xFF9C3F8FL, 0xFFFFFFFFL),
    7 to LevelTier(0xFFC1466FL, 0xFFFFFFFFL),
    8 to LevelTier(0xFFB02F5CL, 0xFFFFFFFFL),
    9 to LevelTier(0xFFC9A227L, 0xFF3A2B00L),
    10 to LevelTier(0xFFD07A22L, 0xFF3A2000L),
)

/** 等级夹到 1–10 后取对应色阶；缺失时退回 1 级。 */
private fun tierOf(level: Int): LevelTier = TIERS[level.coerceIn(1, 10)] ?: TIERS.getValue(1)

/**
 * 等级标签。
 *
 * @param level 1–10 等级
 */
@Composable
fun LevelTag(
    level: Int,
    modifier: Modifier = Modifier,
) {
    /**
     * The level is clamped only for the color lookup, so level 0 uses tier 1 and level 15 uses
     * tier 10. The text below still prints the raw number, so level 15 reads Lv.15 in tier-10
     * colors.
     */
    val tier = tierOf(level)
    /**
     * In dark theme the background is drawn at 86% alpha, so whatever lies behind the badge shows
     * through slightly. The text color stays fully opaque.
     */
    val darkMode = LocalDarkTheme.current
    val bgBase = Color(tier.bg)
    // 星夜模式：背景色取 86% 不透明度
    val bg = if (darkMode) bgBase.copy(alpha = 0.86f) else bgBase
    val ink = Color(tier.ink)

    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(4.dp),
        color = bg,
    ) {
        Text(
            text = "Lv.$level",
            color = ink,
            maxLines = 1,
            style = TextStyle(
                fontSize = 10.5.sp,
                fontWeight = FontWeight.Bold,
            ).asNumStyle(),
            modifier = Modifier.padding(horizontal = 5.dp),
        )
    }
}

/** 解析 "Lv.4" 风格徽标 → 等级 Int；为 null 或解析失败返回 null。 */
fun parseLevelBadge(badge: String?): Int? {
    // Input is trimmed, then only the exact prefixes Lv. and lv. are removed. " Lv.4 " becomes 4,
    // while "LV.4" or "Level 4" still hold non-digit text and parse to null.
    val number = badge?.trim()?.removePrefix("Lv.")?.removePrefix("lv.")
    return number?.toIntOrNull()
}

/** 把 "Lv.4" 风格徽标直接转 LevelTag；解析失败时不显示。 */
@Composable
fun LevelTagFromBadge(badge: String?, modifier: Modifier = Modifier) {
    // A null or unparsable badge returns before LevelTag is called, so nothing is drawn and no
    // space is taken.
    val level = parseLevelBadge(badge) ?: return
    LevelTag(level = level, modifier = modifier)
}

/** 预览用 10 级示例值。 */
internal val levelPreviewValues: List<Int> = (1..10).toList()
