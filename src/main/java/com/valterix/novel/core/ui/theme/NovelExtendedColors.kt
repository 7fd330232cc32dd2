package com.valterix.novel.core.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Colours beyond the Material scheme: backgrounds, text levels, states and row tints. */
@Immutable
data class NovelExtendedColors(
    val bgApp: Color,
    val bgSurface2: Color,
    val bgSurface3: Color,
    val scrim: Color,
    val divider: Color,
    val dividerStrong: Color,
    val lineInput: Color,
    val textHi: Color,
    val textMid: Color,
    val textLow: Color,
    val textDis: Color,
    val barTrack: Color,
    val success: Color,
    val successGreenSoft: Color,
    val successGreenInk: Color,
    val warning: Color,
    val warningSoft: Color,
    val warnAmberInk: Color,
    val warningContrast: Color,
    val error: Color,
    val errorSoft: Color,
    val dangerRedInk: Color,
    val info: Color,
    val infoSoft: Color,
    val infoBlueInk: Color,
    val essence: Color,
    val essenceSoft: Color,
    val essenceInk: Color,
    val top: Color,
    val topSoft: Color,
    val topInk: Color,
    val essenceRowSoft: Color,
    val pinnedRowSoft: Color,
    val globalPinnedRowSoft: Color,
)

/** One community's palette: solid colour, soft background, ink on the soft background, text on the solid colour. */
@Immutable
data class CommunityColors(
    val main: Color,
    val soft: Color,
    val ink: Color,
    val on: Color,
)
