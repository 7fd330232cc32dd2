/*
 * Scales layout sizes by the user's font scale and shifts avatars so they line up with the first
 * name line.
 */
package com.valterix.novel.core.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

@Composable
fun scaledDimen(base: Dp): Dp =
    base * LocalDensity.current.fontScale

/**
 * 按"头像高-行高"的半差把头像整体上移，
 * 使头像中心落在第一行名字的垂直中心。
 */
@Composable
fun avatarCenterOffsetY(avatarSize: Dp, lineHeight: Dp): Dp =
    -(avatarSize - lineHeight) / 2f

@Composable
fun scaledImageDimen(base: Dp): Dp {
    // Images grow half as fast as text. For example, fontScale 1.3 gives 1 + 0.3 × 0.5 = 1.15.
    val scale = 1f + (LocalDensity.current.fontScale - 1f) * 0.5f
    return base * scale
}

@Composable
fun floorNameLineHeight(): Dp =
    scaledDimen(NovelDimens.floorNameLineHeight)

/**
 * The line height scales with font size while avatarMd stays fixed, so larger fonts shrink the
 * upward shift.
 */
@Composable
fun floorAvatarOffsetY(): Dp =
    avatarCenterOffsetY(NovelDimens.avatarMd, floorNameLineHeight())

@Composable
fun replyNameLineHeight(): Dp =
    scaledDimen(NovelDimens.replyNameLineHeight)

@Composable
fun replyAvatarOffsetY(): Dp =
    avatarCenterOffsetY(NovelDimens.avatarSm, replyNameLineHeight())
