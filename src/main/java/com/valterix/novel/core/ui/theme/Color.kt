package com.valterix.novel.core.ui.theme

import androidx.compose.ui.graphics.Color

// ───────────── 主色 ─────────────

val LightPrimary            = Color(0xFF3D5A80)
val LightOnPrimary          = Color(0xFFFFFFFF)
val LightPrimaryContainer   = Color(0xFFD7E3F4)
val LightOnPrimaryContainer = Color(0xFF0A1F33)
/**
 * Hover is darker than LightPrimary (red byte 0x32 against 0x3D). DarkPrimaryHover is lighter than
 * DarkPrimary, so in each theme hover moves further from the background.
 */
val LightPrimaryHover       = Color(0xFF32506F)

// 副色
val LightSecondary            = Color(0xFF4F616E)
val LightOnSecondary          = Color(0xFFFFFFFF)
val LightSecondaryContainer   = Color(0xFFE5E9ED)
val LightOnSecondaryContainer = Color(0xFF1B242B)

/**
 * Dark-theme values keep the roles of the matching Light names. Here the main colors are light
 * tones and the On colors are dark, the reverse of the light theme.
 */
val DarkPrimary            = Color(0xFFA8C3E4)
val DarkOnPrimary          = Color(0xFF10243A)
val DarkPrimaryContainer   = Color(0xFF24384F)
val DarkOnPrimaryContainer = Color(0xFFD6E3F5)
val DarkPrimaryHover       = Color(0xFFBACFEA)

val DarkSecondary            = Color(0xFFB3BDC7)
val DarkOnSecondary          = Color(0xFF1B242B)
val DarkSecondaryContainer   = Color(0xFF2B333B)
val DarkOnSecondaryContainer = Color(0xFFE1E6EB)

// ─── 分类色：每类一个实色、一个浅底（Soft）和一个浅底上的深色文字（Ink） ───

val LightBa       = Color(0xFF8E5FA8)
val LightBaSoft   = Color(0xFFF0E7F6)
val LightBaInk    = Color(0xFF5E3672)

val LightJia      = Color(0xFFC2607A)
val LightJiaSoft  = Color(0xFFFBE9EE)
val LightJiaInk   = Color(0xFF8C3252)

val LightDan      = Color(0xFF3F9C8C)
val LightDanSoft  = Color(0xFFE1F3EF)
val LightDanInk   = Color(0xFF23655B)

val LightWater     = Color(0xFF6B7785)
val LightWaterSoft = Color(0xFFEDF0F3)
val LightWaterInk  = Color(0xFF3A434E)

// 分类实色上的文字
val LightCommunityOn = Color(0xFFFFFFFF)

/**
 * Pure and Other follow the same solid, Soft and Ink triple as the categories above, with the Dark
 * values declared right after the Light ones. LightPure holds the same value as LightError, but it
 * is a separate val, so editing one leaves the other unchanged.
 */
val LightPure     = Color(0xFFC0392B)
val LightPureSoft = Color(0xFFF5C4BA)
val LightPureInk  = Color(0xFF7A120C)
val DarkPure     = Color(0xFFF2837A)
val DarkPureSoft = Color(0xFF3B1A16)
val DarkPureInk  = Color(0xFFFFC9C2)

val LightOther     = Color(0xFFB7674E)
val LightOtherSoft = Color(0xFFF4E4CE)
val LightOtherInk  = Color(0xFF4D2C1C)
val DarkOther     = Color(0xFFD9927C)
val DarkOtherSoft = Color(0xFF35251F)
val DarkOtherInk  = Color(0xFFF0C4B4)

val DarkBa       = Color(0xFFC79CDD)
val DarkBaSoft   = Color(0xFF33243D)
val DarkBaInk    = Color(0xFFE0C8EE)

val DarkJia      = Color(0xFFE79BAD)
val DarkJiaSoft  = Color(0xFF3D2530)
val DarkJiaInk   = Color(0xFFF3C9D3)

val DarkDan      = Color(0xFF6ECBB9)
val DarkDanSoft  = Color(0xFF1F3A37)
val DarkDanInk   = Color(0xFFA9E4D8)

val DarkWater     = Color(0xFF9AA6B3)
val DarkWaterSoft = Color(0xFF2A3138)
val DarkWaterInk  = Color(0xFFC6CEDA)

/**
 * LightCommunityOn is white, but text on dark-theme category solids is near-black, because those
 * solids are light tones such as DarkDan.
 */
val DarkCommunityOn = Color(0xFF14181D)

// ─── 状态色：成功/警告/错误/信息，以及精华、置顶标记 ───

val LightSuccess     = Color(0xFF2F8F5B)
val LightSuccessSoft = Color(0xFFE3F3E9)
val LightWarning     = Color(0xFFB7791F)
val LightWarningSoft = Color(0xFFFBF0DA)
val LightWarningContrast = Color(0xFF3D3BC4)
val LightError     = Color(0xFFC0392B)
val LightErrorSoft = Color(0xFFFBE7E5)
val LightInfo     = Color(0xFF2F6FB5)
val LightInfoSoft = Color(0xFFE4EEF9)
val LightEssence     = Color(0xFFB8860B)
val LightEssenceSoft = Color(0xFFFBF3DC)
val LightTop         = Color(0xFFD2691E)
val LightTopSoft     = Color(0xFFFDEDE0)

val DarkSuccess     = Color(0xFF6FC08C)
val DarkSuccessSoft = Color(0xFF1E3527)
val DarkWarning     = Color(0xFFE0B75E)
val DarkWarningSoft = Color(0xFF3A2F17)
val DarkWarningContrast = Color(0xFFA8A6FF)
val DarkError     = Color(0xFFF08A7C)
val DarkErrorSoft = Color(0xFF3E2320)
val DarkInfo     = Color(0xFF82B4E8)
val DarkInfoSoft = Color(0xFF1D2E42)
val DarkEssence     = Color(0xFFE3C25A)
val DarkEssenceSoft = Color(0xFF3A3117)
val DarkTop         = Color(0xFFE8A87C)
val DarkTopSoft     = Color(0xFF3B2A1E)

// 状态浅底上的深色文字
val LightSuccessInk = Color(0xFF1E6B41)
val LightWarningInk = Color(0xFF8A5A11)
val LightErrorInk   = Color(0xFFA32E22)
val LightInfoInk    = Color(0xFF2A63A3)
val LightEssenceInk = Color(0xFF7A5A00)
val LightTopInk     = Color(0xFF9C4A0F)

// ═══════════════ 背景、分隔线与文字 ═══════════════

val LightBgApp = Color(0xFFF4F5F7)
val LightBgSurface = Color(0xFFFFFFFF)
val LightBgSurface2 = Color(0xFFF8F9FB)
val LightBgSurface3 = Color(0xFFEFF1F4)
/**
 * The scrim is translucent: alpha 0x6B is 107 of 255, about 42% opaque. DarkBgScrim uses 0x9E, 158
 * of 255, about 62%.
 */
val LightBgScrim = Color(0x6B0F141C)
val LightDivider = Color(0xFFE6E9ED)
val LightDividerStrong = Color(0xFFD2D7DE)
val LightLineInput = Color(0xFFC8CFD7)
/**
 * Text levels run from Hi down to Dis, getting lighter and so losing contrast against
 * LightBgSurface. The dark set keeps the same order, running from near-white down toward the
 * background.
 */
val LightTextHi = Color(0xFF171B20)
val LightTextMid = Color(0xFF414A55)
val LightTextLow = Color(0xFF646E7B)
val LightTextDis = Color(0xFFA3ACB7)
val LightBarTrack = Color(0xFFE9ECF0)

val DarkBgApp = Color(0xFF101317)
val DarkBgSurface = Color(0xFF1A1E23)
val DarkBgSurface2 = Color(0xFF21262C)
val DarkBgSurface3 = Color(0xFF2A3037)
val DarkBgScrim = Color(0x9E000000)
val DarkDivider = Color(0xFF2C333A)
val DarkDividerStrong = Color(0xFF3A424A)
val DarkLineInput = Color(0xFF434C55)
val DarkTextHi = Color(0xFFF2F4F7)
val DarkTextMid = Color(0xFFD3D9E0)
val DarkTextLow = Color(0xFFA3ADB8)
val DarkTextDis = Color(0xFF6E7883)
val DarkBarTrack = Color(0xFF333B43)

// 精华、置顶、全局置顶的行底色
val LightEssenceRowSoft = Color(0xFFFDF2F4)
val LightPinnedRowSoft = Color(0xFFFFF9E5)
val LightGlobalPinnedRowSoft = Color(0xFFFFE9EC)
val DarkEssenceRowSoft = Color(0xFF3A2A2E)
val DarkPinnedRowSoft = Color(0xFF3A3425)
val DarkGlobalPinnedRowSoft = Color(0xFF3D2629)

// ═══════════════ 玻璃效果 ═══════════════
val LightGlassFillStart = Color(0xB8FFF7FA)
val LightGlassFillEnd = Color(0x75FFFFFF)
val LightGlassBorder = Color(0xEBFFFFFF)
val LightGlassSheen = Color(0x8CFFFFFF)
val LightGlassShadow = Color(0x33B26A86)

val DarkGlassFillStart = Color(0x9E4A323C)
val DarkGlassFillEnd = Color(0x7012161C)
/**
 * The dark border and sheen are white at low alpha (0x21, about 13%, and 0x1A, about 10%). That is
 * far fainter than the light-theme 0xEB and 0x8C.
 */
val DarkGlassBorder = Color(0x21FFFFFF)
val DarkGlassSheen = Color(0x1AFFFFFF)
val DarkGlassShadow = Color(0x80000000)
