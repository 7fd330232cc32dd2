/*
 * Resolves the app's colour palettes: per-community accent sets in light and dark form, genre
 * accents mapped onto those sets, and one extended palette per theme. The composable lookups read
 * LocalDarkTheme to choose the dark or light variant, so they can only be called during
 * composition. The two composition locals default to the light extended palette and the light
 * BIANBAI accents, which apply wherever no provider overrides them.
 */
package com.valterix.novel.core.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import com.valterix.novel.core.model.CommunitySection
import com.valterix.novel.core.ui.components.BookGenre

/**
 * Each CommunitySection gets its own accent set, and all sections share one on-colour. The when is
 * exhaustive, so adding a section requires a new branch here and in the dark variant.
 */
fun lightCommunityColors(section: CommunitySection) = when (section) {
    CommunitySection.BIANBAI -> CommunityColors(LightBa, LightBaSoft, LightBaInk, LightCommunityOn)
    CommunitySection.BIANJIA -> CommunityColors(LightJia, LightJiaSoft, LightJiaInk, LightCommunityOn)
    CommunitySection.BIANDAN -> CommunityColors(LightDan, LightDanSoft, LightDanInk, LightCommunityOn)
    CommunitySection.SHUIQU -> CommunityColors(LightWater, LightWaterSoft, LightWaterInk, LightCommunityOn)
}

fun darkCommunityColors(section: CommunitySection) = when (section) {
    CommunitySection.BIANBAI -> CommunityColors(DarkBa, DarkBaSoft, DarkBaInk, DarkCommunityOn)
    CommunitySection.BIANJIA -> CommunityColors(DarkJia, DarkJiaSoft, DarkJiaInk, DarkCommunityOn)
    CommunitySection.BIANDAN -> CommunityColors(DarkDan, DarkDanSoft, DarkDanInk, DarkCommunityOn)
    CommunitySection.SHUIQU -> CommunityColors(DarkWater, DarkWaterSoft, DarkWaterInk, DarkCommunityOn)
}

/**
 * Three genres reuse community accents through communityColorsFor, two genres have dedicated
 * palettes, and UNKNOWN takes the SHUIQU set.
 */
@Composable
fun genreAccentColors(genre: BookGenre): CommunityColors {
    // This flag drives the dedicated branches directly. The community branches read the same flag
    // again inside communityColorsFor.
    val dark = LocalDarkTheme.current
    return when (genre) {
        BookGenre.BAIHE -> communityColorsFor(CommunitySection.BIANBAI)
        BookGenre.JIA -> communityColorsFor(CommunitySection.BIANJIA)
        BookGenre.SINGLE -> communityColorsFor(CommunitySection.BIANDAN)
        BookGenre.PURE_BAIHE ->
            if (dark) CommunityColors(DarkPure, DarkPureSoft, DarkPureInk, DarkCommunityOn)
            else CommunityColors(LightPure, LightPureSoft, LightPureInk, LightCommunityOn)
        BookGenre.OTHER ->
            if (dark) CommunityColors(DarkOther, DarkOtherSoft, DarkOtherInk, DarkCommunityOn)
            else CommunityColors(LightOther, LightOtherSoft, LightOtherInk, LightCommunityOn)
        // 未标注时退回"水区"配色
        BookGenre.UNKNOWN ->
            if (dark) darkCommunityColors(CommunitySection.SHUIQU)
            else lightCommunityColors(CommunitySection.SHUIQU)
    }
}

val LightExtendedColors = NovelExtendedColors(
    bgApp = LightBgApp,
    bgSurface2 = LightBgSurface2,
    bgSurface3 = LightBgSurface3,
    scrim = LightBgScrim,
    divider = LightDivider,
    dividerStrong = LightDividerStrong,
    lineInput = LightLineInput,
    textHi = LightTextHi,
    textMid = LightTextMid,
    textLow = LightTextLow,
    textDis = LightTextDis,
    barTrack = LightBarTrack,
    success = LightSuccess,
    successGreenSoft = LightSuccessSoft,
    successGreenInk = LightSuccessInk,
    warning = LightWarning,
    warningSoft = LightWarningSoft,
    warnAmberInk = LightWarningInk,
    warningContrast = LightWarningContrast,
    error = LightError,
    errorSoft = LightErrorSoft,
    dangerRedInk = LightErrorInk,
    info = LightInfo,
    infoSoft = LightInfoSoft,
    infoBlueInk = LightInfoInk,
    essence = LightEssence,
    essenceSoft = LightEssenceSoft,
    essenceInk = LightEssenceInk,
    top = LightTop,
    topSoft = LightTopSoft,
    topInk = LightTopInk,
    essenceRowSoft = LightEssenceRowSoft,
    pinnedRowSoft = LightPinnedRowSoft,
    globalPinnedRowSoft = LightGlobalPinnedRowSoft,
)

/**
 * Unlike the light palette, the dark one reuses each base colour as its ink (for example,
 * successGreenInk = DarkSuccess), so ink and base look identical in dark mode.
 */
val DarkExtendedColors = NovelExtendedColors(
    bgApp = DarkBgApp,
    bgSurface2 = DarkBgSurface2,
    bgSurface3 = DarkBgSurface3,
    scrim = DarkBgScrim,
    divider = DarkDivider,
    dividerStrong = DarkDividerStrong,
    lineInput = DarkLineInput,
    textHi = DarkTextHi,
    textMid = DarkTextMid,
    textLow = DarkTextLow,
    textDis = DarkTextDis,
    barTrack = DarkBarTrack,
    success = DarkSuccess,
    successGreenSoft = DarkSuccessSoft,
    successGreenInk = DarkSuccess,
    warning = DarkWarning,
    warningSoft = DarkWarningSoft,
    warnAmberInk = DarkWarning,
    warningContrast = DarkWarningContrast,
    error = DarkError,
    errorSoft = DarkErrorSoft,
    dangerRedInk = DarkError,
    info = DarkInfo,
    infoSoft = DarkInfoSoft,
    infoBlueInk = DarkInfo,
    essence = DarkEssence,
    essenceSoft = DarkEssenceSoft,
    essenceInk = DarkEssence,
    top = DarkTop,
    topSoft = DarkTopSoft,
    topInk = DarkTop,
    essenceRowSoft = DarkEssenceRowSoft,
    pinnedRowSoft = DarkPinnedRowSoft,
    globalPinnedRowSoft = DarkGlobalPinnedRowSoft,
)

/**
 * These are static locals, so changing a provided value recomposes the whole subtree under the
 * provider, not just the readers.
 */
val LocalExtendedColors = staticCompositionLocalOf { LightExtendedColors }
val LocalCommunityColor = staticCompositionLocalOf { lightCommunityColors(CommunitySection.BIANBAI) }

/**
 * Gives the same result as calling darkCommunityColors or lightCommunityColors directly, with the
 * variant chosen by the current theme flag.
 */
@Composable
fun communityColorsFor(section: CommunitySection): CommunityColors {
    return if (LocalDarkTheme.current) {
        darkCommunityColors(section)
    } else {
        lightCommunityColors(section)
    }
}
