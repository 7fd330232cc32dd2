/*
 * Holds the LibraryBookRow preview content as lambdas created once in an object. The outer lambda
 * wraps a Column of two sample rows in a Surface, and getters expose both. The Column lambda is
 * declared first, because the Surface lambda reads it while the object initializes.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * 书架条目样例：
 *  - 采集来源：超长书名 + 长作者名，带数量与评分
 *  - 手动添加：超长添加者昵称用于验证截断
 */
object `ComposableSingletons$LibraryBookRowKt` {
    private val lambdaMinus1581798612: @Composable () -> Unit =
        composableLambdaInstance(
            /* key = */-1581798612, /* tracked = */false,
        ) @Composable {
            Column {
                // Only this row passes latestCount and latestScore. The second row omits them, so
                // the pair covers rows with and without statistics.
                LibraryBookRow(
                    title = "变身入替之我是谁我在哪这是一本名字很长很长的书用于验证截断",
                    author = "长名字作者乙",
                    genre = BookGenre.JIA,
                    source = BookSource.COLLECTED,
                    origin = BookOrigin.CLASSIC,
                    addedBy = "采集机器人丙",
                    onClick = {},
                    latestCount = 876_543L,
                    latestScore = 9.1,
                )
                LibraryBookRow(
                    title = "手动添加的原创短篇",
                    author = "佚名",
                    genre = BookGenre.BAIHE,
                    source = BookSource.MANUAL,
                    origin = BookOrigin.ORIGINAL,
                    addedBy = "一个特别特别长的添加者昵称用于验证截断",
                    onClick = {},
                )
            }
        } as @Composable () -> Unit

    /**
     * The reference below works only because the Column lambda above is already initialized. If
     * the two declarations were swapped, the Surface would be handed null.
     */
    private val lambda1998703655: @Composable () -> Unit =
        composableLambdaInstance(
            /* key = */1998703655, /* tracked = */false,
        ) @Composable {
            Surface(content = lambdaMinus1581798612)
        } as @Composable () -> Unit

    /**
     * The key's minus sign appears as an underscore in this exposed name, while the private field
     * spells it Minus.
     */
    val `lambda$_1581798612$app`: @Composable () -> Unit
        get() = lambdaMinus1581798612

    val `lambda$1998703655$app`: @Composable () -> Unit
        get() = lambda1998703655
}
