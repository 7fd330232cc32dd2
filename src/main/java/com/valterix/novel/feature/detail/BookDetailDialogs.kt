/*
 * Builds the book detail screen's dialogs with Jetpack Compose: a 0–10 rating picker, a
 * recommendation-vote picker, and a confirmation shown before the reader leaves for a third-party
 * platform. RatingDialog and VoteDialog each keep the number being chosen in local Compose state.
 * From their parameters they derive the title, body text, detail rows, note and button labels,
 * then pass all of it to one shared centered card. That card stacks the title, body, an optional
 * picker slot, a tinted detail card with dashed leaders, a note and a cancel/confirm pair.
 * ReadLaunchDialog builds the same card shape inline, with its own rows and the community colors.
 * No dialog submits anything itself: the chosen value goes back through onSubmit or onConfirm, and
 * the caller's submitting flag locks the confirm button while its request runs.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import com.valterix.novel.core.ui.theme.novelDialogShape
import kotlin.math.roundToInt

/*
 * 书详情页的对话框：评分、投推荐票与阅读跳转确认共用同一套居中卡片。
 */

/** One line of a dialog's detail card; [tone] -1 marks a negative value, 1 a positive one. */
internal data class DetailLine(
    val label: String,
    val value: String,
    val tone: Int = 0,
)

/** 共用的居中对话卡片。 */
@Composable
private fun CenteredCardDialog(
    title: String,
    body: AnnotatedString,
    onDismiss: () -> Unit,
    picker: (@Composable () -> Unit)? = null,
    rows: List<DetailLine>,
    note: String,
    okText: String,
    cancelText: String,
    onOk: () -> Unit,
    okEnabled: Boolean = true,
) {
    val extended = NovelTheme.extended
    /**
     * usePlatformDefaultWidth = false lets the dialog window span the screen, so the card's width
     * comes from the 26dp side padding below rather than from the platform's default dialog width.
     */
    Dialog(
        onDismissRequest = onDismiss,
        properties =
            DialogProperties(
                usePlatformDefaultWidth = false,
            ),
    ) {
        // The outer Box fills the window and scrolls vertically. A card taller than the screen,
        // with a long body, many rows or a large picker, can still be scrolled to its buttons.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = 26.dp)
                    .verticalScroll(rememberScrollState()),
            contentAlignment = Alignment.Center,
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = novelDialogShape,
                color = MaterialTheme.colorScheme.surface,
                tonalElevation = 0.dp,
                shadowElevation = 12.dp,
            ) {
                // Wrapping the Column in a Box lets the ✕ close mark be drawn over the card's
                // top-end corner without taking space in the column flow.
                Box {
                    Column(
                        modifier = Modifier.padding(start = 18.dp, top = 20.dp, end = 18.dp, bottom = 14.dp),
                    ) {
                        Text(
                            text = title,
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center,
                            style = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Bold, color = extended.textHi),
                        )
                        Spacer(Modifier.height(NovelSpacing.s2))
                        Text(
                            text = body,
                            textAlign = TextAlign.Center,
                            style =
                                TextStyle(
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.Normal,
                                    lineHeight = 21.45.sp,
                                    color = extended.textMid,
                                ),
                        )
                        // The picker slot sits between the body and the detail card. When it is
                        // null nothing is drawn, and the detail card follows the body directly.
                        picker?.invoke()
                        // 明细卡片
                        Column(
                            modifier =
                                Modifier
                                    .padding(top = NovelSpacing.s3, bottom = NovelSpacing.s1)
                                    .fillMaxWidth()
                                    .background(
                                        extended.bgSurface2,
                                        RoundedCornerShape(NovelSpacing.s2),
                                    ).padding(horizontal = NovelSpacing.s3, vertical = 10.dp),
                            verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                        ) {
                            // Rows are drawn in list order. An empty list still leaves the tinted
                            // card with only its padding.
                            rows.forEach { DialogDetailRow(it) }
                        }
                        Text(
                            text = note,
                            modifier = Modifier.padding(top = NovelSpacing.s2),
                            style = TextStyle(fontSize = 11.sp, lineHeight = 17.05.sp, color = extended.textLow),
                        )
                        // 操作按钮
                        Row(
                            modifier = Modifier.padding(top = 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                        ) {
                            // Cancel calls the same onDismiss as a tap outside the dialog and the
                            // ✕ mark, so the caller receives one callback for all three ways of
                            // closing.
                            OutlinedButton(
                                onClick = onDismiss,
                                modifier = Modifier.weight(1f).height(44.dp),
                            ) { Text(cancelText) }
                            // okEnabled only affects the confirm button. Cancel, the ✕ mark and
                            // outside dismissal stay active, so the dialog can still be closed
                            // while a submission is running.
                            Button(
                                onClick = onOk,
                                enabled = okEnabled,
                                modifier = Modifier.weight(1f).height(44.dp),
                                colors =
                                    ButtonDefaults.buttonColors(
                                        containerColor = MaterialTheme.colorScheme.primary,
                                        contentColor = MaterialTheme.colorScheme.onPrimary,
                                    ),
                            ) { Text(okText) }
                        }
                    }
                    // 右上角关闭按钮
                    Text(
                        text = "✕",
                        modifier =
                            Modifier
                                .align(Alignment.TopEnd)
                                .clickable(onClick = onDismiss)
                                .padding(10.dp),
                        style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, color = extended.textLow),
                    )
                }
            }
        }
    }
}

/**
 * Draws one DetailLine as a label on the left, a dashed leader and a bold value on the right. tone
 * -1 colors the value with the error color and 1 with the success color; every other tone,
 * including the default 0, uses textHi.
 */
@Composable
private fun DialogDetailRow(row: DetailLine) {
    val extended = NovelTheme.extended
    val color =
        when (row.tone) {
            -1 -> extended.error
            1 -> extended.success
            else -> extended.textHi
        }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(row.label, style = TextStyle(fontSize = 12.5.sp, color = extended.textLow))
        // 中间虚线
        Spacer(
            modifier =
                Modifier
                    .weight(1f)
                    .height(1.dp)
                    .padding(horizontal = NovelSpacing.s2)
                    .drawBehind {
                        // weight(1f) gives the leader all leftover width, which pushes the value
                        // to the right edge. Because drawBehind comes after the horizontal
                        // padding, the line is inset by s2 on each side. It runs along the top of
                        // the 1dp-tall strip, with 3dp dashes and 3dp gaps converted with toPx so
                        // the pattern keeps its size across screen densities.
                        drawLine(
                            color = extended.dividerStrong,
                            start = Offset(0f, 0f),
                            end = Offset(size.width, 0f),
                            pathEffect =
                                PathEffect.dashPathEffect(
                                    floatArrayOf(3.dp.toPx(), 3.dp.toPx()),
                                    0f,
                                ),
                        )
                    },
        )
        // The tone color is passed as Text's color argument, which takes precedence over any color
        // in the style.
        Text(
            row.value,
            color = color,
            style = asNumStyle(TextStyle(fontSize = 13.5.sp, fontWeight = FontWeight.Bold)),
        )
    }
}

/** 步进按钮：默认为圆形，wide 时为胶囊形。 */
@Composable
private fun StepButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
    wide: Boolean = false,
) {
    val extended = NovelTheme.extended
    // The same shape is used for the background and the border so the outline follows the fill.
    // RoundedCornerShape(50) is a percentage, so the wide variant becomes a pill with fully
    // rounded ends.
    val shape = if (wide) RoundedCornerShape(50) else CircleShape
    // The wide variant keeps a 34dp height but only a minimum 44dp width, so it grows with a word
    // label. The round variant is a fixed 34dp circle sized for one glyph.
    val base =
        if (wide) {
            Modifier
                .height(34.dp)
                .widthIn(min = 44.dp)
                .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(50))
        } else {
            Modifier
                .size(34.dp)
                .background(MaterialTheme.colorScheme.surface, CircleShape)
        }
    // When disabled, clickable ignores taps, so a caller's onClick never runs at a limit. The
    // border and text also switch to the lighter divider and textDis colors. The 10dp horizontal
    // inner padding applies only to the wide variant, keeping its label off the rounded ends.
    Box(
        modifier =
            Modifier
                .then(base)
                .border(1.dp, if (enabled) extended.dividerStrong else extended.divider, shape)
                .clickable(enabled = enabled, onClick = onClick)
                .padding(horizontal = if (wide) 10.dp else 0.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Word labels use 12sp, while the single-glyph round buttons use 18sp so the + and − signs
        // read clearly.
        Text(
            text,
            style =
                TextStyle(
                    fontSize = if (wide) 12.sp else 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (enabled) extended.textHi else extended.textDis,
                ),
        )
    }
}

/**
 * 评分弹窗：0–10 整数滑杆。
 */
@Composable
fun RatingDialog(
    rating: Double?,
    ratingCount: Int,
    myRating: Int? = null,
    initialScore: Int = 8,
    submitting: Boolean = false,
    onSubmit: (Int) -> Unit = {},
    onDismiss: () -> Unit,
) {
    val extended = NovelTheme.extended
    // A non-null myRating means the user already rated this book. That switches the title, adds a
    // sentence to the body, adds a row, and changes the note and the confirm label.
    val modifying = myRating != null
    // The state is keyed on myRating and initialScore, so a new value for either resets the
    // slider, while drags survive ordinary recomposition. The start value is clamped into 0..10:
    // myRating 12 gives 10, and a null myRating with initialScore 8 gives 8.
    var score by remember(myRating, initialScore) { mutableIntStateOf((myRating ?: initialScore).coerceIn(0, 10)) }
    val title = if (modifying) "修改评分" else "我要评分"
    val body =
        buildAnnotatedString {
            append("左右滑动选择 ")
            withStyle(SpanStyle(color = extended.textHi, fontWeight = FontWeight.Bold)) {
                append("0 – 10 的整数")
            }
            append("作为你的评分。0 分是有效评分，与「暂无评分」含义不同。")
            if (modifying) append("修改不会重复计入评分人数。")
        }
    val rows =
        buildList {
            // A null rating shows the no-rating text whatever ratingCount is. Otherwise the
            // average is shown with one decimal next to the count: rating 7.46 with 120 raters
            // gives "7.5 分 · 120 人".
            add(
                DetailLine(
                    "本书记录",
                    if (rating == null) "暂无评分" else "%.1f 分 · %d 人".format(rating, ratingCount),
                ),
            )
            // When modifying, an extra row shows the rater count in the success color (tone 1).
            if (modifying) add(DetailLine("当前参与", "$ratingCount 人", tone = 1))
        }
    val note =
        if (modifying) {
            "修改评分不会重复计入人数，但会按新分数重算总分与均分。"
        } else {
            "评分可随时修改，以最后一次为准。评分与短评是两个独立入口，可以只评分不写短评。"
        }
    // submitting is checked first, so the progress label replaces both the update and the submit
    // label while a request runs.
    val okText =
        when {
            submitting -> "提交中…"
            modifying -> "更新评分"
            else -> "提交评分"
        }

    // onOk sends the current score. okEnabled is false while submitting, so repeated taps cannot
    // submit again for as long as the caller keeps submitting true.
    CenteredCardDialog(
        title = title,
        body = body,
        onDismiss = onDismiss,
        picker = {
            Column {
                // 当前分数
                Row(
                    modifier = Modifier.padding(top = 14.dp).fillMaxWidth(),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.Center,
                ) {
                    Text(
                        "$score",
                        color = extended.essence,
                        style =
                            asNumStyle(
                                TextStyle(fontSize = 34.sp, fontWeight = FontWeight.Bold, lineHeight = 34.sp),
                            ),
                    )
                    Text(
                        "分",
                        modifier = Modifier.padding(start = 2.dp, bottom = 3.dp),
                        style = TextStyle(fontSize = 12.sp, lineHeight = 16.sp, color = extended.textLow),
                    )
                }
                // The Slider works on floats. steps = 9 adds nine stops between 0 and 10, giving
                // 11 positions at the integers. onValueChange rounds and clamps, so 6.6 becomes 7,
                // score stays an Int in 0..10, and on the next composition the thumb is drawn at
                // that rounded value.
                Slider(
                    value = score.toFloat(),
                    onValueChange = { score = it.roundToInt().coerceIn(0, 10) },
                    valueRange = 0f..10f,
                    steps = 9,
                    modifier = Modifier.fillMaxWidth().padding(top = NovelSpacing.s1),
                    colors =
                        SliderDefaults.colors(
                            thumbColor = extended.essence,
                            activeTrackColor = extended.essence,
                            inactiveTrackColor = extended.bgSurface3,
                        ),
                )
                // The numbers 0 through 10 are spread across the width with SpaceBetween. Each
                // sits in a fixed 16dp box, centered, and only the number equal to score is bold
                // and in the essence color.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    (0..10).forEach { tick ->
                        val active = tick == score
                        Text(
                            "$tick",
                            modifier = Modifier.width(16.dp),
                            textAlign = TextAlign.Center,
                            style =
                                asNumStyle(
                                    TextStyle(
                                        fontSize = 10.5.sp,
                                        fontWeight = if (active) FontWeight.Bold else FontWeight.Normal,
                                        color = if (active) extended.essence else extended.textDis,
                                    ),
                                ),
                        )
                    }
                }
            }
        },
        rows = rows,
        note = note,
        okText = okText,
        cancelText = "取消",
        onOk = { onSubmit(score) },
        okEnabled = !submitting,
    )
}

@Composable
private fun ReadOption(
    icon: ImageVector,
    title: String,
    subtitle: String,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val community = NovelTheme.community
    val extended = NovelTheme.extended
    val shape = RoundedCornerShape(NovelSpacing.s3)
    val bg =
        when {
            !enabled -> extended.bgSurface2
            selected -> community.soft
            else -> extended.bgSurface2
        }
    val borderColor =
        when {
            !enabled -> extended.dividerStrong
            selected -> community.main
            else -> extended.dividerStrong
        }
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(bg, shape)
                .border(1.dp, borderColor, shape)
                .clickable(enabled = enabled, onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, tint = if (selected && enabled) community.ink else extended.textLow, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = TextStyle(fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, color = extended.textHi))
            Text(subtitle, maxLines = 1, style = TextStyle(fontSize = 11.sp, color = extended.textLow))
        }
        Spacer(Modifier.width(10.dp))
        // 单选圆点
        Box(
            modifier =
                Modifier
                    .size(16.dp)
                    .border(1.5.dp, if (selected && enabled) community.main else extended.dividerStrong, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            if (selected && enabled) {
                Box(
                    Modifier
                        .size(9.dp)
                        .background(Color.White, CircleShape),
                )
            }
        }
    }
}

/** 跳转第三方平台阅读前的确认弹窗。 */
@Composable
fun ReadLaunchDialog(
    platformName: String,
    inApp: Boolean,
    targetUrl: String,
    submitting: Boolean = false,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val extended = NovelTheme.extended
    val community = NovelTheme.community
    // Uses the same card layout as CenteredCardDialog, built directly here. It has no scroll
    // container and no ✕ mark, and its rows use ReadDialogRow instead of dashed leaders.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(
            modifier = Modifier.fillMaxSize().padding(horizontal = 26.dp),
            contentAlignment = Alignment.Center,
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = novelDialogShape,
                color = MaterialTheme.colorScheme.surface,
                shadowElevation = 12.dp,
            ) {
                Column(
                    modifier = Modifier.padding(start = 18.dp, top = 20.dp, end = 18.dp, bottom = 14.dp),
                ) {
                    Text(
                        text = "即将跳转",
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        style = TextStyle(fontSize = 17.sp, fontWeight = FontWeight.Bold, color = extended.textHi),
                    )
                    Spacer(Modifier.height(NovelSpacing.s2))
                    Text(
                        text = "你将离开本站，前往第三方平台阅读这本书。",
                        textAlign = TextAlign.Center,
                        style = TextStyle(fontSize = 13.sp, lineHeight = 21.45.sp, color = extended.textMid),
                    )
                    Column(
                        modifier =
                            Modifier
                                .padding(top = NovelSpacing.s3, bottom = NovelSpacing.s1)
                                .fillMaxWidth()
                                .background(
                                    extended.bgSurface2,
                                    RoundedCornerShape(NovelSpacing.s2),
                                ).padding(horizontal = NovelSpacing.s3, vertical = 10.dp),
                        verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                    ) {
                        // platformName fills the first row and is also used in the open-mode text
                        // when inApp is true.
                        ReadDialogRow("目标平台", platformName)
                        ReadDialogRow(
                            "打开方式",
                            if (inApp) "在「$platformName」App 内阅读" else "在浏览器打开网页",
                        )
                        // The address row appears only when targetUrl has at least one
                        // non-whitespace character; an empty or blank URL drops the row.
                        if (targetUrl.isNotBlank()) {
                            ReadDialogRow("目标地址", targetUrl, mono = true)
                        }
                    }
                    // The disclaimer is fixed text shown on every launch, whatever the platform or
                    // open mode.
                    Text(
                        text = "免责声明：本站只收录书目信息与阅读入口，不提供、不代理、不存储任何正文内容；跳转后的内容、会员与收费均由第三方平台负责。请在平台 App 或官方域名内操作，勿在仿冒站点输入账号密码。",
                        modifier = Modifier.padding(top = NovelSpacing.s2),
                        style = TextStyle(fontSize = 11.sp, lineHeight = 17.05.sp, color = extended.textLow),
                    )
                    Row(
                        modifier = Modifier.padding(top = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s2),
                    ) {
                        OutlinedButton(
                            onClick = onDismiss,
                            modifier = Modifier.weight(1f).height(44.dp),
                        ) { Text("取消") }
                        // Continue calls onConfirm and is disabled with a progress label while
                        // submitting. Cancel stays enabled so the user can still back out.
                        Button(
                            onClick = onConfirm,
                            enabled = !submitting,
                            modifier = Modifier.weight(1f).height(44.dp),
                            colors =
                                ButtonDefaults.buttonColors(
                                    containerColor = community.main,
                                    contentColor = community.on,
                                ),
                        ) { Text(if (submitting) "正在打开…" else "继续前往") }
                    }
                }
            }
        }
    }
}

/**
 * Draws a label/value pair whose label has a fixed 64dp column, so values in consecutive rows line
 * up. Top alignment keeps the label beside the first line when a long value such as a URL wraps
 * onto more lines.
 */
@Composable
private fun ReadDialogRow(
    label: String,
    value: String,
    mono: Boolean = false,
) {
    val extended = NovelTheme.extended
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Text(
            label,
            modifier = Modifier.width(64.dp),
            style = TextStyle(fontSize = 12.sp, color = extended.textLow),
        )
        Text(
            value,
            modifier = Modifier.weight(1f),
            color = extended.textMid,
            style =
                if (mono) {
                    // mono rows, used for the target address, get the smaller numeric-style text;
                    // other values are 12.5sp medium weight.
                    asNumStyle(TextStyle(fontSize = 11.5.sp))
                } else {
                    TextStyle(fontSize = 12.5.sp, fontWeight = FontWeight.Medium)
                },
        )
    }
}

/** 投推荐票弹窗。 */
@Composable
fun VoteDialog(
    onDismiss: () -> Unit,
    todayQuota: Int = 0,
    balance: Int = 0,
    submitting: Boolean = false,
    onSubmit: (Int) -> Unit = {},
) {
    val extended = NovelTheme.extended
    val community = NovelTheme.community
    // A negative balance is treated as zero available votes, so -3 gives 0 and every later check
    // works from maxVotes.
    val maxVotes = balance.coerceAtLeast(0)
    // The selection starts at 1 when any vote is available and at 0 otherwise. The unkeyed
    // remember keeps the user's choice across recompositions.
    var voteCount by remember { mutableIntStateOf(if (maxVotes > 0) 1 else 0) }
    // 可用票数变化时把已选票数收回到 1..maxVotes 之内
    LaunchedEffect(maxVotes) {
        // This runs on first composition and again whenever maxVotes changes. With 5 selected and
        // a balance falling to 3, the selection becomes 3. A balance of 0 forces 0. With 0
        // selected and a balance rising to 4, the selection becomes 1.
        voteCount =
            when {
                maxVotes <= 0 -> 0
                voteCount > maxVotes -> maxVotes
                voteCount >= 1 -> voteCount
                else -> 1
            }
    }
    val body =
        buildAnnotatedString {
            append("请选择本次投出的票数。")
            withStyle(SpanStyle(color = extended.textHi, fontWeight = FontWeight.Bold)) {
                append("投票不可撤销")
            }
            append("，投出后今日票档相应减少。")
        }
    // The rows are recomputed on every composition. A todayQuota of 0 or less shows a dash. The
    // after-vote row is maxVotes minus voteCount, floored at 0, so 5 available with 2 selected
    // shows 3.
    val rows =
        listOf(
            DetailLine("今日票档", if (todayQuota > 0) "$todayQuota 票" else "—"),
            DetailLine("剩余可用", "$maxVotes 票"),
            DetailLine("投票后剩余", "${(maxVotes - voteCount).coerceAtLeast(0)} 票", tone = 1),
        )
    // The order matters: submitting wins, then an empty balance, then the selected count. The
    // final branch is reached only when votes exist but fewer than one is selected.
    val okText =
        when {
            submitting -> "提交中…"
            maxVotes <= 0 -> "今日无票"
            voteCount >= 1 -> "投 $voteCount 票"
            else -> "确认投票"
        }
    // Confirm needs at least one available vote, at least one selected vote, and no submission in
    // progress.
    val okEnabled = maxVotes > 0 && voteCount >= 1 && !submitting

    // onOk sends the current voteCount, which the steppers and the effect above keep within
    // 1..maxVotes whenever maxVotes is positive.
    CenteredCardDialog(
        title = "投推荐票",
        body = body,
        onDismiss = onDismiss,
        picker = {
            Column {
                Row(
                    modifier =
                        Modifier
                            .padding(top = 14.dp)
                            .fillMaxWidth()
                            .background(extended.bgSurface2, RoundedCornerShape(NovelSpacing.s3))
                            .border(1.dp, extended.divider, RoundedCornerShape(NovelSpacing.s3))
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Minus is disabled at 1, so stepping never drops the selection below one
                    // vote. With maxVotes 0 and a selection of 0, minus, plus and all three stay
                    // disabled.
                    StepButton("−", enabled = voteCount > 1, onClick = { voteCount -= 1 })
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Bottom,
                    ) {
                        // The count is drawn in the community color only when votes are available;
                        // otherwise it shows 0 in the disabled text color.
                        Text(
                            "$voteCount",
                            color = if (maxVotes > 0) community.main else extended.textDis,
                            style =
                                asNumStyle(
                                    TextStyle(fontSize = 28.sp, fontWeight = FontWeight.Bold, lineHeight = 28.sp),
                                ),
                        )
                        Text(
                            "票",
                            modifier = Modifier.padding(start = 2.dp, bottom = 2.dp),
                            style = TextStyle(fontSize = 12.sp, lineHeight = 16.sp, color = extended.textLow),
                        )
                    }
                    // Plus is disabled once the selection reaches maxVotes, so stepping cannot
                    // exceed the balance.
                    StepButton("+", enabled = voteCount < maxVotes, onClick = { voteCount += 1 })
                    // The all button jumps straight to maxVotes and turns disabled once it is
                    // reached or when nothing is available.
                    StepButton(
                        "全部",
                        enabled = maxVotes > 0 && voteCount < maxVotes,
                        onClick = { voteCount = maxVotes },
                        wide = true,
                    )
                }
                Row(
                    modifier = Modifier.padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The remaining-votes line shows the same clamped maxVotes as the detail rows,
                    // switching to a no-votes message when it is 0.
                    Text(
                        if (maxVotes > 0) "今日剩余 $maxVotes 票" else "今日暂无可用推荐票",
                        color = if (maxVotes > 0) extended.textMid else extended.textDis,
                        style = asNumStyle(TextStyle(fontSize = 11.5.sp)),
                    )
                    // The quota hint appears only for a positive todayQuota, matching the dash
                    // rule in the detail rows.
                    if (todayQuota > 0) {
                        Text(
                            "（票档 $todayQuota 票）",
                            color = extended.textLow,
                            style = asNumStyle(TextStyle(fontSize = 11.sp)),
                        )
                    }
                }
                // The explanation of when votes are handed out appears only when the balance is
                // empty, under the disabled picker.
                if (maxVotes <= 0) {
                    Text(
                        "推荐票每天零点按等级发放，签到后才有票。",
                        modifier = Modifier.padding(top = 4.dp),
                        style = TextStyle(fontSize = 11.sp, color = extended.textLow),
                    )
                }
            }
        },
        rows = rows,
        note = "推荐票每日按等级重置，不可累积、不可转让。最终计入榜单的数量以实际结算为准。",
        okText = okText,
        cancelText = "再想想",
        onOk = { onSubmit(voteCount) },
        okEnabled = okEnabled,
    )
}
