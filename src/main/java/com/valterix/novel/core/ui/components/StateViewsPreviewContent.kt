/*
 * Builds six preview lambdas for LoadingView, ErrorView and EmptyView. Each view appears once
 * inside a default Material 3 Surface and once bare, with the same sample text in both, so each
 * pair differs only in background and content colour. Each lambda is created once, when the object
 * is first accessed, and is reused by every preview that calls it.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

// Preview content for the loading, error and empty state views, held as cached composable lambda instances.
internal object StateViewsPreviewContent {
    /**
     * The Surface supplies the theme's surface background and a matching content colour. The bare
     * version below takes both from the host instead.
     */
    internal val loadingOnSurface: (Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        -210694487, false,
        @Composable { ->
            androidx.compose.material3.Surface() {
                LoadingView(message = "正在加载…")
            }
        }
    ) as (Composer, Int) -> Unit
    internal val loading: (Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        800316228, false,
        @Composable { ->
            LoadingView(message = "正在加载…")
        }
    ) as (Composer, Int) -> Unit
    internal val errorOnSurface: (Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        1717162549, false,
        @Composable { ->
            androidx.compose.material3.Surface() {

                // onRetry is a no-op, so pressing retry in the preview does nothing and the error
                // message stays on screen.
                ErrorView(
                    message = "加载失败，请检查网络后重试",
                    onRetry = {},
                )

            }
        }
    ) as (Composer, Int) -> Unit
    internal val error: (Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        -494073456, false,
        @Composable { ->
            ErrorView(
                message = "加载失败，请检查网络后重试",
                onRetry = {},
            )
        }
    ) as (Composer, Int) -> Unit
    internal val emptyOnSurface: (Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        1137655994, false,
        @Composable { ->
            androidx.compose.material3.Surface() {
                // A hint is passed as well as a message, so this preview shows the hint text too.
                EmptyView(
                    message = "这里还没有帖子",
                    hint = "成为第一个发帖的人吧",
                )
            }
        }
    ) as (Composer, Int) -> Unit
    /**
     * This is the bare counterpart of emptyOnSurface, with the same message and hint.
     */
    internal val empty: (Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        -1073580011, false,
        @Composable { ->
            EmptyView(
                message = "这里还没有帖子",
                hint = "成为第一个发帖的人吧",
            )
        }
    ) as (Composer, Int) -> Unit
}
