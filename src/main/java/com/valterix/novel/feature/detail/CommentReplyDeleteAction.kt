/*
 * Zero-argument callback that binds one reply to del, so each invoke passes that reply to del.
 */
package com.valterix.novel.feature.detail

import com.valterix.novel.core.data.BookComment

import kotlin.jvm.functions.a
import kotlin.jvm.functions.b

internal class CommentReplyDeleteAction(
    private val del: b<BookComment, Unit>,
    private val reply: BookComment,
) : a<Unit> {
    override fun invoke() { del(reply) }
}
