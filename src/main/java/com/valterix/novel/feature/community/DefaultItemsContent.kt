package com.valterix.novel.feature.community

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.valterix.novel.core.data.model.PostSummary

/**
 * 默认列表项内容构建器——选择模式下显示复选框，点击行为根据模式区分（切换选中或打开帖子）。
 */
private class DefaultItemsContent(
    private val items: List<PostSummary>,
    private val selectionMode: Boolean,
    private val selectedPostIds: List<String>,
    private val onToggleSelect: (String) -> Unit,
    private val onOpenPost: (String) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val post = items[index]
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (selectionMode) {
                // Linear search of selectedPostIds, repeated for each row that is composed.
                val checked = post.postId in selectedPostIds
                // Rebuilt only when onToggleSelect or post changes, not on every recomposition.
                val toggleCheckbox = remember(onToggleSelect, post) { CheckboxToggleHandler(onToggleSelect, post) }
                Checkbox(checked = checked, onCheckedChange = toggleCheckbox)
            }
            Box(modifier = Modifier.weight(1f)) {
                // selectionMode is a key because RowClickHandler captures it; without it a stale
                // handler would keep toggling or opening posts.
                val onRowClick = remember(selectionMode, onToggleSelect, post, onOpenPost) { RowClickHandler(selectionMode, onToggleSelect, post, onOpenPost) }
                PostRow(post = post, onClick = onRowClick)
            }
        }
    }
}
