/*
 * Picks one of four views from a nullable ApiResult holding a page: a spinner while it is null, an
 * error view with retry on failure, an empty view when there are no items, and otherwise a lazy
 * column of caller-rendered rows, each followed by a divider.
 */
package com.valterix.novel.core.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.network.PageDto

/**
 * 可复用的分页列表面板.
 *
 * 将「加载 → 错误+重试 → 空状态 → Lazy 列表」这套通用编排提取出来, 调用方只需要提供
 * [ApiResult] 状态、空状态文案和一个「如何渲染单行」的 Composable 即可.
 *
 * 单行的内容完全由调用方的 [row] 决定.
 */
@Composable
fun <T> PagedListPanel(
    state: ApiResult<PageDto<T>>?,
    contentPadding: PaddingValues,
    onRetry: () -> Unit,
    emptyMessage: String,
    emptyHint: String,
    key: (T) -> Any,
    row: @Composable (T) -> Unit,
) {
    // Safe casts give null for any other subtype, so each branch below tests only one value.
    val data = (state as? ApiResult.Success)?.data
    val error = (state as? ApiResult.Failure)?.error
    when {
        state == null -> LoadingView(
            modifier = Modifier.padding(contentPadding),
            indicatorSize = 40.dp,
        )
        // A non-null error is checked before the data, and onRetry is handed through unchanged.
        error != null -> ErrorView(
            message = error.message,
            onRetry = onRetry,
            modifier = Modifier.padding(contentPadding),
        )
        // Reached when there is no Success data or when its page has zero items.
        data == null || data.items.isEmpty() -> EmptyView(
            message = emptyMessage,
            modifier = Modifier.padding(contentPadding),
            hint = emptyHint,
        )
        else -> LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(contentPadding),
        ) {
            // The key lambda must give unique keys, since the lazy list rejects duplicates.
            items(items = data.items, key = key) { item ->
                row(item)
                // Every row, including the last, gets a divider beneath it.
                HorizontalDivider(
                    color = MaterialTheme.colorScheme.outlineVariant,
                )
            }
        }
    }
}
