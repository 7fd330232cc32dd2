/*
 * Holds what the discover rankings draw with: a cache of ranking snapshots by filter key, the
 * mapping from a rank item and an optional loaded book to the fields a row shows, and the rows for
 * ranked books and hot posts. Both row kinds start with the same rank number. Rows take plain
 * values and callbacks, so the screen decides where their data comes from and what a tap does.
 */
package com.valterix.novel.feature.discover

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.data.model.Book
import com.valterix.novel.core.data.model.RankItem
import com.valterix.novel.core.data.model.RankingSnapshot
import com.valterix.novel.core.ui.components.BookCoverPlaceholder
import com.valterix.novel.core.ui.components.BookGenre
import com.valterix.novel.core.ui.components.TagChip
import com.valterix.novel.core.ui.components.formatWordCount
import com.valterix.novel.core.ui.components.platformDisplayName
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle
import com.valterix.novel.core.ui.theme.genreAccentColors

/** Ranking snapshots already shown, by "PERIOD|GENRES", so a filter seen before shows at once. */
internal class RankingSnapshotCache {
    /**
     * Entries are never removed; the map grows by one entry for each distinct key put.
     */
    private val snapshots = mutableMapOf<String, RankingSnapshot>()

    /**
     * Null means the key was never stored.
     */
    fun get(key: String): RankingSnapshot? = snapshots[key]

    fun put(key: String, snapshot: RankingSnapshot) {
        // A second put under the same key replaces the earlier snapshot.
        snapshots[key] = snapshot
    }
}

/** What a book ranking row shows: the book's own data once loaded, else what the ranking gave. */
internal data class RankRowInfo(
    val title: String,
    val coverUrl: String?,
    val author: String?,
    val genre: BookGenre?,
    val wordCount: Long?,
    val wordCountSource: String?,
    val platform: String?,
    val summary: String?,
)

/**
 * The title falls back from the book's title to the ranking's title to a loading text; every other
 * field comes only from the book, so all are null until its lookup returns.
 */
internal fun rankRowInfo(item: RankItem, book: Book?): RankRowInfo = RankRowInfo(
    title = book?.title ?: item.title ?: "加载中…",
    coverUrl = book?.coverUrl,
    author = book?.author,
    genre = book?.genre,
    wordCount = book?.wordCount,
    wordCountSource = book?.wordCountSource,
    platform = book?.sourcePlatform,
    summary = book?.summary,
)

/** One ranked book: rank, cover, title, author and platform, genre and length, and its score. */
@Composable
internal fun RankBookRow(
    rank: Int,
    title: String,
    coverUrl: String?,
    author: String?,
    genre: BookGenre?,
    wordCount: Long?,
    wordCountSource: String?,
    platform: String?,
    status: String?,
    metric: String,
    metricUnit: String,
    onOpen: () -> Unit,
) {
    /**
     * Read once so the colours below come from one theme lookup.
     */
    val extended = NovelTheme.extended
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onOpen)
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The rank comes first and takes at least 32dp, so covers line up across ranks.
        RankNumber(rank)
        // The cover has a fixed 48 by 64dp size whatever its image, and the title is passed along
        // as well as the cover URL.
        BookCoverPlaceholder(title = title, width = 48.dp, height = 64.dp, coverUrl = coverUrl)
        Spacer(Modifier.width(NovelSpacing.s3))
        // weight(1f) gives the text column all the width left between the cover and the score
        // column.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                title,
                color = extended.textHi,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Null parts are dropped before joining: an author with no platform name gives the
            // author alone, and two null parts give an empty byline that is skipped.
            val byline = listOfNotNull(author, platformDisplayName(platform)).joinToString(" · ")
            if (byline.isNotEmpty()) {
                Text(byline, color = extended.textLow, style = MaterialTheme.typography.bodySmall, maxLines = 1)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(NovelSpacing.s1), verticalAlignment = Alignment.CenterVertically) {
                // The genre chip appears only for a known genre, coloured by that genre's accent
                // pair.
                genre?.let {
                    val colors = genreAccentColors(it)
                    TagChip(text = it.label, containerColor = colors.soft, contentColor = colors.ink)
                }
                // Shown even when the count is null; formatWordCount gets the count and its source
                // as they are.
                Text(
                    formatWordCount(wordCount, wordCountSource),
                    color = extended.textLow,
                    style = MaterialTheme.typography.bodySmall.asNumStyle(),
                )
            }
            // A null or blank status adds no line.
            status?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = extended.textMid, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        Spacer(Modifier.width(NovelSpacing.s2))
        // The score and its unit are aligned to the right edge of the row.
        Column(horizontalAlignment = Alignment.End) {
            Text(metric, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.titleMedium.asNumStyle())
            Text(metricUnit, color = extended.textLow, style = MaterialTheme.typography.labelSmall)
        }
    }
}

/** One hot post: its rank, title and heat; tapping opens the post. */
@Composable
internal fun HotPostRow(
    rank: Int,
    item: RankItem,
    onOpenPost: (String) -> Unit,
) {
    // Tapping anywhere on the row passes the post's refId to onOpenPost.
    val extended = NovelTheme.extended
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpenPost(item.refId) }
            .padding(horizontal = NovelDimens.gutter, vertical = NovelSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RankNumber(rank)
        Text(
            item.title ?: "（无标题）",
            modifier = Modifier.weight(1f),
            color = extended.textHi,
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.width(NovelSpacing.s2))
        // The heat is truncated toward zero, so 87.6 shows as "87 热度".
        Text(
            "${item.score.toInt()} 热度",
            color = extended.textLow,
            style = MaterialTheme.typography.bodySmall.asNumStyle(),
        )
    }
}

@Composable
private fun RankNumber(rank: Int) {
    // The top three ranks are drawn in the primary colour and all others in the low text colour;
    // the 32dp minimum width keeps the content after the number aligned while the number fits in
    // it.
    Text(
        rank.toString(),
        modifier = Modifier.widthIn(min = 32.dp),
        color = if (rank <= 3) MaterialTheme.colorScheme.primary else NovelTheme.extended.textLow,
        style = MaterialTheme.typography.titleMedium.asNumStyle().copy(fontWeight = FontWeight.Bold),
        textAlign = TextAlign.Start,
    )
}
