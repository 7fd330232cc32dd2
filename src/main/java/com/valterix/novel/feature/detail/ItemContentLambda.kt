package com.valterix.novel.feature.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private fun itemContentLambda(
    items: List<PostReplyContent>,
    floorRow: @Composable (
        PostReplyContent,
        Boolean,
    ) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    floorRow(items[index], false)
}
