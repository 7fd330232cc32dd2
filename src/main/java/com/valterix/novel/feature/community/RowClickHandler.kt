/*
 * Decides what a row tap does: in selection mode it toggles the post's selection, otherwise it
 * opens the post, using the post ID either way.
 */
package com.valterix.novel.feature.community

import com.valterix.novel.core.data.model.PostSummary

internal class RowClickHandler(
    private val selectionMode: Boolean,
    private val onToggleSelect: (String) -> Unit,
    private val post: PostSummary,
    private val onOpenPost: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (selectionMode) onToggleSelect(post.postId) else onOpenPost(post.postId)
    }
}
