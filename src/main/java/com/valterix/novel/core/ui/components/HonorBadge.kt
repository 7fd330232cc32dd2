/*
 * Draws honor badges and empty badge slots with Jetpack Compose. HonorBadge takes one of two
 * paths: with a non-blank iconUrl it shows the remote image through Coil and returns, otherwise it
 * paints a gradient shape from its BadgeTone with the first character of text. badgeToneOfCode
 * turns a badge code string into the BadgeTone that HonorBadge takes. EmptyBadgeSlot draws a
 * placeholder from the theme's extended colours, and the functions share no state.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.valterix.novel.core.ui.theme.NovelTheme

val badgeInlineSize = 34.dp

/** Badge colour families: a two-stop gradient from [top] to [bottom]. */
enum class BadgeTone(val top: Color, val bottom: Color) {
    REVIEW(Color(0xFF7CC59A), Color(0xFF3E8E63)),
    ESSENCE(Color(0xFFF2C14E), Color(0xFFC8901A)),
    FRIEND(Color(0xFF6AA8E8), Color(0xFF2F6FB5)),
    LEGEND(Color(0xFFF08A5D), Color(0xFFC0392B)),
    BANNED(Color(0xFFA3ACB7), Color(0xFF646E7B)),
    ELDER(Color(0xFFB48CD8), Color(0xFF7B4FA8)),
    ACTIVE(Color(0xFF5CC8B8), Color(0xFF2A8C7E)),
    MUSE(Color(0xFFF29BB5), Color(0xFFC2607A)),
}

/**
 * 徽章。
 * 单字由 text 字段决定；tone 决定底色。
 * 若 iconUrl 非空，优先用远程图标，Fallback 到 text 单字。
 */
@Composable
fun HonorBadge(
    text: String,
    tone: BadgeTone,
    modifier: Modifier = Modifier,
    size: Dp = 28.dp,
    locked: Boolean = false,
    iconUrl: String? = null,          // 若非空，远程加载图标
    wide: Boolean = false,            // 长段位 pill 模式：宽度 = size * 1.7
) {
    // Only the width grows in wide mode; with the default 28dp the box becomes 47.6dp wide and
    // stays 28dp high.
    val iconSize = if (wide) size * 1.7f else size
    // Null, empty and whitespace-only URLs all count as absent and lead to the self-drawn badge.
    val hasRemoteIcon = !iconUrl.isNullOrBlank()
    if (hasRemoteIcon) {
        // A locked image is dimmed to 0.32 alpha and also tinted grey over its own pixels by the
        // SrcAtop colour filter below.
        val imgAlpha = if (locked) 0.32f else 1f
        // Crop fills the wider pill box, while Fit keeps the whole icon visible inside the box.
        val contentScale = if (wide) ContentScale.Crop else ContentScale.Fit
        AsyncImage(
            model = iconUrl,
            contentDescription = text,
            modifier = modifier.size(width = iconSize, height = size).alpha(imgAlpha),
            contentScale = contentScale,
            colorFilter = if (locked) ColorFilter.tint(Color(0xFF9AA4B2), blendMode = BlendMode.SrcAtop) else null,
        )
        // Returning here means the text badge is never drawn under or after the image; no error
        // content is passed, so a failed load does not fall back to the text.
        return
    }
    // Fallback：自绘（双色渐变 + 描边）
    val alpha = if (locked) 0.42f else 1f
    // CircleShape rounds corners by half the shorter side, so a wide box becomes a pill rather
    // than an oval.
    val shape = CircleShape
    Surface(
        modifier = modifier
            .size(width = iconSize, height = size)
            .alpha(alpha),
        shape = shape,
        color = Color.Transparent,
    ) {
        // Surface hands its minimum size to its content, so this Column fills the badge and the
        // gradient covers it. The border is applied after the background, so it draws over the
        // gradient edge. Its width is 2dp from 32dp up, so the 28dp default gets 1.5dp.
        Column(
            modifier = Modifier
                .background(
                    brush = Brush.linearGradient(
                        colors = listOf(tone.top, tone.bottom),
                    ),
                    shape = shape,
                )
                .border(
                    width = if (size >= 32.dp) 2.dp else 1.5.dp,
                    color = MaterialTheme.colorScheme.surface,
                    shape = shape,
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Font size scales with height: 28dp gives 9.52sp. Empty text yields an empty string
            // and a plain gradient badge.
            Text(
                text = text.take(1),
                color = Color.White,
                fontSize = (size.value * 0.34f).sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** 空位点位 — 灰色描边圆 */
@Composable
fun EmptyBadgeSlot(
    modifier: Modifier = Modifier,
    size: Dp = 36.dp,
) {
    // Colours come from the theme's extended palette, so this composable must run inside
    // NovelTheme.
    val extended = NovelTheme.extended
    Surface(
        modifier = modifier.size(size),
        shape = CircleShape,
        color = extended.bgSurface3,
    ) {
        Column(
            modifier = Modifier
                .border(
                    width = 1.5.dp,
                    color = extended.dividerStrong,
                    shape = CircleShape,
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With the default 36dp slot the dash is 11.52sp.
            Text(
                text = "—",
                color = extended.textDis,
                fontSize = (size.value * 0.32f).sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * Shows five tones, REVIEW twice, and an empty slot side by side with no spacing.
 */
@Preview
@Composable
private fun HonorBadgePreview() {
    NovelTheme {
        Row {
            HonorBadge("木", tone = BadgeTone.REVIEW)
            HonorBadge("翠", tone = BadgeTone.REVIEW)
            HonorBadge("金", tone = BadgeTone.ESSENCE)
            HonorBadge("官", tone = BadgeTone.FRIEND)
            HonorBadge("榜", tone = BadgeTone.LEGEND)
            HonorBadge("禁", tone = BadgeTone.BANNED)
            EmptyBadgeSlot()
        }
    }
}

/** 按 code 映射底色：STATION_MASTER legend / MODERATOR elder / LEVEL_LV* active / SHENNONG_LV* friend / ZAN_LV* muse / SHANG_LV* essence / 其余 review */
fun badgeToneOfCode(code: String): BadgeTone {
    // The two exact codes are compared after uppercasing and the prefixes with ignoreCase, so
    // "moderator" maps to ELDER, "level_lv3" maps to ACTIVE, and any unmatched code such as "VIP"
    // maps to REVIEW.
    val upperCode = code.uppercase()
    return when {
        upperCode == "STATION_MASTER" -> BadgeTone.LEGEND
        upperCode == "MODERATOR" -> BadgeTone.ELDER
        code.startsWith("LEVEL_LV", ignoreCase = true) -> BadgeTone.ACTIVE
        code.startsWith("SHENNONG_LV", ignoreCase = true) -> BadgeTone.FRIEND
        code.startsWith("ZAN_LV", ignoreCase = true) -> BadgeTone.MUSE
        code.startsWith("SHANG_LV", ignoreCase = true) -> BadgeTone.ESSENCE
        else -> BadgeTone.REVIEW
    }
}
