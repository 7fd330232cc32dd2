/*
 * Binds one sub-reply to the like-toggle callback so calling it needs no arguments.
 */
package com.valterix.novel.feature.detail

private class ToggleChildLikeAction(
    private val onToggleChildLike: (PostSubReplyContent) -> Unit,
    private val child: PostSubReplyContent,
) : () -> Unit {
    override fun invoke() { onToggleChildLike(child) }
}
