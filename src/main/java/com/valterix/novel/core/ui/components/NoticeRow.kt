/*
 * Draws one-line or two-line notice rows that open something on tap, in two layouts that share a
 * NoticeTone. The text overload is a text button on an optional tone tint, with no container and
 * tertiary text when no tone is given. The title overload is a bordered, clickable surface with a
 * tone icon, an optional expiring tag and a trailing arrow. noticeColorFor maps a tone to its
 * accent from the extended theme, and both the tint and the text colour of the first overload come
 * from it.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelRadius
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme

/*
 * [INPUT]: 依赖 Material3 文本/预览、公告文案、语气、紧凑模式与点击回调。
 * [OUTPUT]: 对外提供 `NoticeRow()`，输出可点击的公告行。
 * [POS]: 公告摘要展示组件。
 */

@Composable
fun NoticeRow(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tone: NoticeTone? = null,
    compact: Boolean = false,
) {
    // With a tone, the container is that tone's accent at alpha 0.14. With no tone, it is
    // transparent, so only the text shows.
    val containerColor = tone?.let { noticeColorFor(it, 0.14f) } ?: Color.Transparent
    // The tone's full accent colours the text. With no tone, the theme's tertiary colour is used.
    val leadingColor = tone?.let { noticeColorFor(it) } ?: MaterialTheme.colorScheme.tertiary
    Surface(
        modifier = modifier,
        color = containerColor,
        shape = RoundedCornerShape(NovelRadius.md),
    ) {
        // The whole row width is the tap target. compact keeps the text to one line, otherwise
        // two, with an ellipsis past that.
        TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
            Text(
                text = text,
                maxLines = if (compact) 1 else 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodySmall,
                color = leadingColor,
            )
        }
    }
}

/** Tone of a notice: informational or a warning. */
enum class NoticeTone { INFO, WARNING }

/** The accent colour of [tone], with [alpha] applied. */
@Composable
@ReadOnlyComposable
fun noticeColorFor(tone: NoticeTone, alpha: Float = 1f): Color {
    // The when covers both tones with no else branch, so a new NoticeTone value will not compile
    // until it is mapped here.
    val extended = NovelTheme.extended
    val base = when (tone) {
        NoticeTone.INFO -> extended.info
        NoticeTone.WARNING -> extended.warning
    }
    return base.copy(alpha = alpha)
}

/**
 * Named argument title picks this overload and text picks the other. tone is not nullable here, so
 * a row always has an icon and a tinted border.
 */
@Composable
fun NoticeRow(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tone: NoticeTone = NoticeTone.INFO,
    showExpiringBadge: Boolean = false,
    containerColor: Color? = null,
    customContentColor: Color? = null,
) {
    val extended = NovelTheme.extended
    // containerColor overrides only the fill. The soft tone colour is used when it is null.
    val defaultContainer =
        if (tone == NoticeTone.INFO) extended.infoSoft else extended.warningSoft
    val resolvedContainer = containerColor ?: defaultContainer
    val resolvedContentColor =
        customContentColor ?: if (tone == NoticeTone.INFO) extended.info else extended.warning
    // The border comes from the resolved content colour, so customContentColor also tints the
    // border and the icon. For example, INFO uses that colour at alpha 0.2 and WARNING at 0.28.
    val borderColor = resolvedContentColor.copy(alpha = if (tone == NoticeTone.INFO) 0.2f else 0.28f)
    val icon = if (tone == NoticeTone.INFO) Icons.Filled.Info else Icons.Filled.Warning

    // The surface handles the click and keeps a minimum height, so rows stay one size even with a
    // short title.
    Surface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = NovelDimens.noticeRowHeight),
        shape = MaterialTheme.shapes.small,
        color = resolvedContainer,
        border = BorderStroke(1.dp, borderColor),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = resolvedContentColor,
            )
            Spacer(Modifier.width(NovelSpacing.s2))
            // The title takes the remaining width via weight, so the badge and arrow stay visible
            // while long titles end in an ellipsis.
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = extended.textHi,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = TextStyle(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Normal,
                ),
            )
            // The expiring tag always uses warning colours, whatever the row's tone.
            if (showExpiringBadge) {
                Spacer(Modifier.width(NovelSpacing.s1))
                TagChip(
                    text = "即将过期",
                    containerColor = extended.warningSoft,
                    contentColor = extended.warning,
                )
            }
            Spacer(Modifier.width(NovelSpacing.s1))
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowForward,
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                tint = extended.textDis,
            )
        }
    }
}

/**
 * Shows both text-overload forms: no tone with two lines, and warning tone in compact mode.
 */
@Preview(showBackground = true)
@Composable
private fun NoticeRowPreview() {
    NovelTheme {
        Surface {
            Column(
                modifier = Modifier.padding(NovelSpacing.md),
                verticalArrangement = Arrangement.spacedBy(NovelSpacing.sm),
            ) {
                NoticeRow(text = "【版规】变百区发帖须知（2026 修订版）", onClick = {})
                NoticeRow(text = "【站务】本周五 02:00-04:00 停机维护", onClick = {}, tone = NoticeTone.WARNING, compact = true)
            }
        }
    }
}
