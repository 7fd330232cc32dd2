/*
 * Binds one sub-reply to the reply callback as an action with no arguments.
 */
package com.valterix.novel.feature.detail

private class ReplyChildAction(
    private val onItemReply: (PostSubReplyContent) -> Unit,
    private val child: PostSubReplyContent,
) : () -> Unit {
    override fun invoke() { onItemReply(child) }
}
