package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.ui.theme.NovelSpacing

/** Compose 预览使用的可组合单例。 */
internal object ComposableSingletons {

    object BookCoverPlaceholderKt {
        /**
         * Exposed as a static field with no getter.
         */
        @JvmField
        val lambda1917033844: @Composable () -> Unit = { androidx.compose.foundation.layout.Row(modifier = androidx.compose.ui.Modifier.padding(NovelSpacing.md), horizontalArrangement = Arrangement.spacedBy(NovelSpacing.sm), verticalAlignment = androidx.compose.ui.Alignment.CenterVertically) {
            BookCoverPlaceholder(bookName = "变身之后我成了她们的白月光")
            // An empty name covers the blank-input case.
            BookCoverPlaceholder(bookName = "")
            // A one-character name at a smaller 48×64 dp size.
            BookCoverPlaceholder(bookName = "短", width = 48.dp, height = 64.dp)
        }}

        @JvmField
        val lambda814882041: @Composable () -> Unit = { Surface(content = lambda1917033844) }
    }

    object BookCardKt {

        @JvmField
        val lambda1098676345: @Composable () -> Unit = { Surface(content = lambda103545332) }

        @JvmField
        val lambda103545332: @Composable () -> Unit = { androidx.compose.foundation.layout.Column(modifier = androidx.compose.ui.Modifier.padding(NovelSpacing.s2), verticalArrangement = Arrangement.spacedBy(NovelSpacing.s2), horizontalAlignment = androidx.compose.ui.Alignment.CenterHorizontally) {
            BookCard(
                title = "变身之后我成了她们的白月光这本小说名字特别长用于验证两行截断",
                author = "某某作者",
                genre = BookGenre.BAIHE,
                wordCount = 1234567L,
                rating = 8.7,
                ratingCount = 426,
                sourceName = "起点中文网",
                sourceTheme = BookOrigin.CLASSIC,
                promptMeta = "主线是父女双线交替的性别转换叙事，设定完整、伏笔回收干净，" +
                    "变百题材里少见的正剧向长线结构。",
                onClick = {},
            )
            // No promptMeta but an intro, with null word count and rating.
            BookCard(
                title = "无推荐理由·回退显示书籍简介（截取）",
                author = "临川渡口",
                genre = BookGenre.JIA,
                wordCount = null,
                rating = null,
                sourceName = "晋江文学城",
                intro = "婚约解除的那天，她才发现自己并不想真的结束。故事从退婚冷静期" +
                    "写起，两条情感线一冷一热交替推进。",
            )
            // No promptMeta or intro; zero rating and word count with three ratings.
            BookCard(
                title = "理由与简介皆无·该区不渲染",
                author = "佚名",
                genre = BookGenre.SINGLE,
                rating = 0.0,
                wordCount = 0L,
                ratingCount = 3,
            )
        }}
    }

    object AppTopBarKt {

        @JvmField
        val lambda44974225: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }

        /**
         * Like the wrapper above, this reads its content lazily, so declaration order does not
         * matter.
         */
        @JvmField
        val lambda567894475: @Composable () -> Unit = { Surface(content = lambda888909040) }

        @JvmField
        val lambda888909040: @Composable () -> Unit = { AppTopBar(title = "发现") }

        @JvmField
        val lambda977813616: @Composable () -> Unit = { val onClick: () -> Unit = {}
AppTopBar(title = "这是一个特别特别长的页面标题用于验证省略号截断效果", onLeftIconClick = onClick) }

        /**
         * Uses the theme background colour instead of the Surface default.
         */
        @JvmField
        val lambda252426421: @Composable () -> Unit = { Surface(color = MaterialTheme.colorScheme.background, content = lambda977813616) }

        @JvmField
        val lambda331778686: @Composable () -> Unit = {}
    }
}
