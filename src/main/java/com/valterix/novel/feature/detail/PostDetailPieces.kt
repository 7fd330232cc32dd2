/*
 * Compose pieces for a post detail screen: two three-column image grids, a section title row and a
 * book recommendation card. Each grid builds rows of equal-weight square cells. Each image is
 * drawn through NovelImage with a click handler, plus a GIF badge when isGifUrl accepts its URL.
 * Short last rows are filled with blank square spacers so every cell keeps a third of the width.
 * ImageGrid hands its callback the whole list plus the tapped index, while FloorImageGrid hands
 * over only the index. FloorBookCard maps a FloorBook onto BookCard's parameters and routes taps
 * through LocalOpenBook.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valterix.novel.core.data.remote.toBookGenre
import com.valterix.novel.core.ui.components.BookCard
import com.valterix.novel.core.ui.components.BookGenre
import com.valterix.novel.core.ui.components.BookOrigin
import com.valterix.novel.core.ui.components.GifBadge
import com.valterix.novel.core.ui.components.LocalOpenBook
import com.valterix.novel.core.ui.components.NovelImage
import com.valterix.novel.core.ui.components.isGifUrl
import com.valterix.novel.core.ui.theme.NovelDimens
import com.valterix.novel.core.ui.theme.NovelSpacing
import com.valterix.novel.core.ui.theme.NovelTheme
import com.valterix.novel.core.ui.theme.asNumStyle

// 帖子详情配图九宫格：每行 3 格等宽正方形，末行不足 3 张时补 Spacer 占位。
@Composable
fun ImageGrid(
    images: List<String>,
    onOpenImage: (images: List<String>, index: Int) -> Unit = { _, _ -> },
) {
    val extended = NovelTheme.extended
    // Ceiling division by three. For example, 7 images give (7+2)/3 = 3 rows. An empty list gives
    // 0 rows, leaving an empty Column that still carries its 10dp top padding.
    val rows = (images.size + 2) / 3
    Column(
        modifier = Modifier.padding(top = 10.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        for (row in 0 until rows) {
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                for (col in 0 until 3) {
                    // Flat position of this cell, e.g. row 2, col 0 gives 6. With 7 images, idx 7
                    // and 8 fall past the end and take the Spacer branch.
                    val idx = row * 3 + col
                    if (idx < images.size) {
                        // Clipping and the bgSurface3 background sit on the Box, so the rounded
                        // grey tile shows behind the image and behind the fallback text.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(NovelSpacing.s1))
                                .background(extended.bgSurface3),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The click passes the full list with idx, so the opened viewer can
                            // page through every image rather than only the tapped one.
                            NovelImage(
                                url = images[idx],
                                contentDescription = "配图 ${idx + 1}",
                                modifier = Modifier
                                    .fillMaxSize()
                                    .clickable { onOpenImage(images, idx) },
                                fallback = {
                                    Text(
                                        "配图",
                                        color = extended.textDis,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                },
                            )
                            // 动图右上角加 GIF 角标
                            if (isGifUrl(images[idx])) {
                                // The badge lives inside the Box so align(TopEnd) applies. The
                                // padding after align insets it 4dp from that corner.
                                GifBadge(Modifier.align(Alignment.TopEnd).padding(4.dp))
                            }
                        }
                    } else {
                        // Same weight and aspect ratio as a real cell, so filled cells in a short
                        // row stay one third wide instead of stretching.
                        Spacer(Modifier.weight(1f).aspectRatio(1f))
                    }
                }
            }
        }
    }
}

/**
 * 楼层卡片内的 3 列九宫格缩略图。
 *
 * 与上面 [ImageGrid]（帖子详情大图）不同，用于楼层卡片。用 Row + weight 实装，
 * 回调参数为图片在整个列表中的下标。
 */
@Composable
fun FloorImageGrid(
    uris: List<String>,
    onOpenImage: (idx: Int) -> Unit = {},
    modifier: Modifier = Modifier,
) {
    val extended = NovelTheme.extended
    // Row gaps and column gaps both use ATTACH_GAP, so horizontal and vertical spacing match.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(ATTACH_GAP)) {
        // chunked(3) yields rows of at most three. For example, 4 uris become [3 items] and [1
        // item]. An empty list draws no rows.
        uris.chunked(3).forEachIndexed { rowIdx, rowUris ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(ATTACH_GAP)) {
                // idx recovers the position in uris, e.g. rowIdx 1, colIdx 0 gives 3. This is what
                // onOpenImage receives.
                rowUris.forEachIndexed { colIdx, rawUri ->
                    val idx = rowIdx * 3 + colIdx
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .aspectRatio(1f),
                    ) {
                        // Clipping is applied to the image before clickable, so the press ripple
                        // follows the 6dp rounded shape. The badge, drawn later in the Box, is not
                        // clipped.
                        NovelImage(
                            url = rawUri, contentDescription = "配图 ${idx + 1}",
                            modifier = Modifier
                                .fillMaxSize()
                                .clip(RoundedCornerShape(6.dp))
                                .clickable { onOpenImage(idx) },
                            // 加载中以 bgSurface3 灰底占位
                            fallback = {
                                Box(Modifier.fillMaxSize().background(extended.bgSurface3))
                            },
                        )
                        // 动图右上角加 GIF 角标
                        if (isGifUrl(rawUri)) GifBadge(Modifier.align(Alignment.TopEnd).padding(4.dp))
                    }
                }
                // 不足 3 列补 Spacer 维持对齐
                repeat(3 - rowUris.size) { Spacer(modifier = Modifier.weight(1f).aspectRatio(1f)) }
            }
        }
    }
}

/**
 * Puts the bold 14sp title on the left and the trailing text at the right edge. Padding is gutter
 * horizontally and s3 vertically.
 */
@Composable
fun SectionTitleRow(title: String, trailing: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier.fillMaxWidth().padding(NovelDimens.gutter, NovelSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            title,
            color = NovelTheme.extended.textHi,
            style = textStyleOf(14.sp, FontWeight.Bold),
        )
        // The weighted spacer takes all leftover width, pushing the trailing text to the end of
        // the row.
        Spacer(Modifier.weight(1f))
        Text(
            trailing,
            color = NovelTheme.extended.textLow,
            style = MaterialTheme.typography.bodySmall.asNumStyle(),
        )
    }
}

/**
 * 楼层内书籍推荐卡，基于 [BookCard] 渲染。
 *
 * 点击经 [LocalOpenBook] 打开对应书详情（bookId 为空白时不可点击）；
 * [onBanBook] 原样交给 [BookCard]。作者为空白时显示"佚名"，分类无法识别时为 [BookGenre.UNKNOWN]。
 */
@Composable
fun FloorBookCard(
    book: FloorBook,
    modifier: Modifier = Modifier,
    onBanBook: (() -> Unit)? = null,
) {
    // The opener is read from the composition local here. The click lambda below captures it.
    val openBook = LocalOpenBook.current
    // Nullable fields are normalised before reaching BookCard: wordCount becomes a Long or stays
    // null, and a null ratingCount becomes 0.
    BookCard(
        title = book.title,
        author = book.author?.takeIf { it.isNotBlank() } ?: "佚名",
        genre = book.genre.toBookGenre() ?: BookGenre.UNKNOWN,
        coverUrl = book.coverUrl,
        wordCount = book.wordCount?.toLong(),
        wordCountSource = book.wordCountSource,
        rating = book.ratingAverage,
        ratingCount = book.ratingCount ?: 0,
        sourcePlatform = book.sourcePlatform,
        // 原创 → ORIGINAL；经典 → CLASSIC；都不是则 null
        origin = when {
            // isOriginal is checked first, so a book for which both checks are true is shown as
            // ORIGINAL.
            book.isOriginal() -> BookOrigin.ORIGINAL
            book.isClassic() -> BookOrigin.CLASSIC
            else -> null
        },
        reason = book.reason,
        modifier = modifier,
        onClick = if (book.bookId.isNotBlank()) ({ openBook(book.bookId) }) else null,
        onBanBook = onBanBook,
    )
}
