package com.valterix.novel.core.ui.theme

import androidx.compose.ui.unit.dp

/**
 * Spacing scale. The upper-case names are the same steps, spelled as some screens spell them; they
 * need their own JVM getter names because the getters would otherwise clash.
 */
object NovelSpacing {
    val xxs = 2.dp
    val xs = 4.dp
    val sm = 8.dp
    val md = 16.dp
    val lg = 24.dp
    val xl = 32.dp

    val s1 = 4.dp
    val s2 = 8.dp
    val s3 = 12.dp
    val s4 = 16.dp
    val s5 = 20.dp
    val s6 = 24.dp
    val s8 = 32.dp

    @get:JvmName("getSmUpper")
    val Sm = sm
    @get:JvmName("getS1Upper")
    val S1 = s1
    @get:JvmName("getS2Upper")
    val S2 = s2
    @get:JvmName("getS3Upper")
    val S3 = s3
    @get:JvmName("getS5Upper")
    val S5 = s5
}

/** Fixed sizes shared by the screens. */
object NovelDimens {
    /** Horizontal page margin. */
    val gutter = 16.dp
    @get:JvmName("getGutterUpper")
    val Gutter = gutter
    /** End padding of floor cards; the rest of the gutter is added inside the card. */
    val cardEndInset = 6.dp

    val avatarSm = 28.dp
    val avatarMd = 36.dp
    val avatarListRow = 32.dp
    val floorNameLineHeight = 20.dp
    val replyNameLineHeight = 18.dp

    val iconBody = 20.dp
    val iconInline = 16.dp
    val iconFabCompact = 20.dp

    val chipHeight = 30.dp
    val tabHeight = 44.dp
    val noticeRowHeight = 36.dp
    val searchInputHeight = 40.dp
    val ButtonHeight = 44.dp
}

object NovelRadius {
    val md = 10.dp
}

object NovelElevation {
    val level1 = 1.dp
    val E3 = 6.dp
}
