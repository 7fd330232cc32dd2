package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState

import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BooklistRepository

import kotlinx.coroutines.CoroutineScope

/**
 * Work is launched on the scope argument, not the receiver, so that scope's lifetime governs it.
 */
internal fun CoroutineScope.loadMoreCommentsInScope(
    scope: CoroutineScope,
    commentCursorDelegate: MutableState<String?>,
    loadingMoreCommentsDelegate: MutableState<Boolean>,
    repository: BooklistRepository,
    booklistId: String,
    commentsDelegate: MutableState<List<BookComment>>,
    commentHasMoreDelegate: MutableState<Boolean>,
    noticeDelegate: MutableState<String?>,
) {
    // All state holders and identifiers are forwarded unchanged, in the same order.
    scope.loadMoreComments(
        commentCursorDelegate,
        loadingMoreCommentsDelegate,
        repository,
        booklistId,
        commentsDelegate,
        commentHasMoreDelegate,
        noticeDelegate,
    )
}
