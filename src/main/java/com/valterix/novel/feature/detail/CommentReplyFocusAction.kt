/*
 * Zero-argument callback that, when invoked, forwards its five stored values to focusReplyTo, with
 * reply passed last.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.z
import androidx.compose.ui.focus.b
import androidx.compose.ui.platform.e

import com.valterix.novel.core.data.BookComment

import kotlin.jvm.functions.a

/**
 * 点击某条回复时，将其设为回复对象并聚焦输入框。
 */
internal class CommentReplyFocusAction(
    private val reply: BookComment,
    private val inputFocus: b,
    private val keyboard: e,
    private val replyToTarget: z<BookComment?>,
    private val submitError: z<String?>,
) : a<Unit> {
    /**
     * Holds no state of its own, so every invocation repeats the same call with the same captured
     * holders.
     */
    override fun invoke() { focusReplyTo(inputFocus, keyboard, replyToTarget, submitError, reply) }
}
