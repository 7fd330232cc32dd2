/*
 * Binds one sub-reply to the delete callback so it can run with no arguments.
 */
package com.valterix.novel.feature.detail

private class DeleteChildAction(
    private val onDeleteChild: (PostSubReplyContent) -> Unit,
    private val child: PostSubReplyContent,
) : () -> Unit {
    override fun invoke() { onDeleteChild(child) }
}
