/*
 * Renders book recommendation cards and formats their counts. formatWordCount and the private
 * ratingText build the stats line that BookCard shows, and BookOrigin selects the extra origin
 * tag. All numbers are formatted with Locale.ROOT, so the decimal separator is always a dot
 * whatever the device locale.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import com.valterix.novel.core.ui.theme.genreAccentColors
import java.util.Locale

/** Where a book comes from: an original work or a classic. */
enum class BookOrigin { ORIGINAL, CLASSIC }

/**
 * Word count for display: "8000字", "123.5万字", with "约" in front when [source] says the count is
 * estimated. A missing or non-positive count gives "字数未知".
 */
fun formatWordCount(wordCount: Long?, source: String?): String {
    // This returns before the source check, so an unknown count never gets the "约" prefix.
    if (wordCount == null || wordCount <= 0L) return "字数未知"
    // Counts below 10,000 are shown in full: 8000 gives "8000字".
    val text = if (wordCount < 10_000L) {
        "${wordCount}字"
    } else {
        // The count is scaled to 万 with one decimal and a trailing ".0" dropped. 1,235,000 gives
        // 123.5, so "123.5万字". 10,000 gives "1.0", so "1万字". 99,960 rounds to "10.0", so "10万字".
        String.format(Locale.ROOT, "%.1f", wordCount / 10_000.0).removeSuffix(".0") + "万字"
    }
    // Kotlin's nullable equals returns false for a null source, so no prefix is added. "estimated"
    // in any case matches.
    return if (source.equals("ESTIMATED", ignoreCase = true)) "约$text" else text
}

/**
 * Book recommendation card: cover, title (two lines at most), author and platform, genre and origin
 * tags, word count and rating. Below it the recommendation [reason] is quoted; without one the
 * start of [summary] is shown, and with neither that area is left out. [onBanBook] adds a block
 * action for moderators.
 */
@Composable
fun BookCard(
    title: String,
    author: String,
    genre: BookGenre,
    modifier: Modifier = Modifier,
    coverUrl: String? = null,
    wordCount: Long? = null,
    wordCountSource: String? = null,
    rating: Double? = null,
    ratingCount: Int = 0,
    sourcePlatform: String? = null,
    origin: BookOrigin? = null,
    reason: String? = null,
    summary: String? = null,
    onClick: (() -> Unit)? = null,
    onBanBook: (() -> Unit)? = null,
) {
    // Theme colours are read once and shared by every part of the card.
    val extended = NovelTheme.extended
    // Genre colours tint both the genre chip and the reason panel.
    val genreColors = genreAccentColors(genre)
    // The body is built once as a lambda so that the clickable and plain Surface branches below
    // render the same content.
    val content: @Composable () -> Unit = {
        Column(Modifier.padding(NovelSpacing.s3)) {
            Row(verticalAlignment = Alignment.Top) {
                BookCoverPlaceholder(title = title, width = 54.dp, height = 72.dp, coverUrl = coverUrl)
                Spacer(Modifier.width(NovelSpacing.s3))
                // weight(1f) lets the text column take whatever width remains after the fixed 54dp
                // cover and the optional 32dp ban button.
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(NovelSpacing.s1)) {
                    Text(
                        text = title,
                        color = extended.textHi,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = TextStyle(fontSize = 15.sp, lineHeight = 20.sp, fontWeight = FontWeight.SemiBold),
                    )
                    // listOfNotNull drops a null platform name, so the line then shows only the
                    // author with no separator.
                    Text(
                        text = listOfNotNull(author, platformDisplayName(sourcePlatform)).joinToString(" · "),
                        color = extended.textLow,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s1),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        TagChip(text = genre.label, containerColor = genreColors.soft, contentColor = genreColors.ink)
                        // A null origin adds no chip.
                        when (origin) {
                            BookOrigin.ORIGINAL -> TagChip(text = "原创")
                            BookOrigin.CLASSIC -> TagChip(text = "经典")
                            null -> Unit
                        }
                        // ratingText gives "暂无评分" when the rating is null or the count is zero or
                        // less. Otherwise rating 9.04 with 12 ratings gives "9.0分 · 12人评".
                        Text(
                            text = formatWordCount(wordCount, wordCountSource) + " · " + ratingText(rating, ratingCount),
                            color = extended.textLow,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.bodySmall.asNumStyle(),
                        )
                    }
                }
                // The ban action appears only when a callback is supplied.
                if (onBanBook != null) {
                    IconButton(onClick = onBanBook, modifier = Modifier.size(32.dp)) {
                        Icon(
                            Icons.Outlined.Block,
                            contentDescription = "屏蔽书籍",
                            modifier = Modifier.size(18.dp),
                            tint = extended.textLow,
                        )
                    }
                }
            }
            // Blank strings count as absent for both the reason and the summary.
            val quote = reason?.takeIf { it.isNotBlank() }
            val intro = summary?.takeIf { it.isNotBlank() }
            // A reason takes priority over the summary, and the panel's background and text
            // colours follow whichever is shown.
            if (quote != null || intro != null) {
                Spacer(Modifier.height(NovelSpacing.s2))
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(6.dp),
                    color = if (quote != null) genreColors.soft else extended.bgSurface3,
                ) {
                    // intro.orEmpty() only satisfies the type checker: the enclosing check ensures
                    // intro is non-null whenever quote is null.
                    Text(
                        text = if (quote != null) "推荐理由：$quote" else intro.orEmpty(),
                        modifier = Modifier.padding(horizontal = NovelSpacing.s2, vertical = 6.dp),
                        color = if (quote != null) genreColors.ink else extended.textMid,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                        style = TextStyle(fontSize = 13.sp, lineHeight = 19.sp),
                    )
                }
            }
        }
    }
    // The card becomes clickable only when onClick is given. Otherwise a plain Surface is drawn
    // with the same shape and colour.
    if (onClick != null) {
        Surface(
            onClick = onClick,
            modifier = modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium,
            color = extended.bgSurface2,
            content = content,
        )
    } else {
        Surface(
            modifier = modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.medium,
            color = extended.bgSurface2,
            content = content,
        )
    }
}

/** "8.7分 · 426人评", or "暂无评分" without ratings. */
private fun ratingText(rating: Double?, ratingCount: Int): String =
    if (rating == null || ratingCount <= 0) "暂无评分"
    else String.format(Locale.ROOT, "%.1f分 · %d人评", rating, ratingCount)
