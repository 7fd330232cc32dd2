/*
 * Renders one sub-reply row of a lazy list by index. Like counts and liked flags held in a shared
 * override map take precedence over the item's own values. The row is highlighted when its reply
 * id matches the shared highlight state. Each callback is bound to its item before being handed to
 * SubReplySheetRow.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class SubReplyItemContent(
    private val items: List<PostSubReplyContent>,
    private val onToggleChildLike: (PostSubReplyContent) -> Unit,
    private val onItemReply: (PostSubReplyContent) -> Unit,
    private val canDeleteChild: Boolean,
    private val onDeleteChild: (PostSubReplyContent) -> Unit,
    private val likeOverrides: MutableState<Map<String, Pair<Int, Boolean>>>,
    private val highlightChildId: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val content = items[index]
        // An override entry keyed by replyId replaces both values at once; e.g. an override of (5,
        // true) shows 5 likes as liked even if the item holds 4 and false.
        val (likeCount, isChildLiked) = likeOverrides.value[content.replyId]
            ?: (content.likeCount to content.likedByMe)
        val highlighted = highlightChildId.value == content.replyId
        // Each bound lambda is remembered per callback and item, so recompositions reuse the same
        // instance until either changes.
        val onLike = remember(onToggleChildLike, content) {
            { onToggleChildLike(content) }
        }
        val onReply = remember(onItemReply, content) {
            { onItemReply(content) }
        }
        val onDelete = remember(onDeleteChild, content) {
            { onDeleteChild(content) }
        }
        SubReplySheetRow(
            content,
            likeCount,
            isChildLiked,
            highlighted,
            onLike,
            onReply,
            canDeleteChild,
            onDelete,
        )
    }
}
