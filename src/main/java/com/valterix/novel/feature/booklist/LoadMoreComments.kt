/*
 * Runs the comment pagination step, loadMoreComments, on a caller-supplied scope, passing the
 * cursor, loading flag, repository, booklist id, comment list, has-more flag and notice state
 * straight through in that order.
 */
package com.valterix.novel.feature.booklist

import androidx.compose.runtime.MutableState

import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BooklistRepository

import kotlinx.coroutines.CoroutineScope

internal fun CoroutineScope.loadMoreCommentsInScope(
    scope: CoroutineScope,
    commentCursor: MutableState<String?>,
    loadingMoreComments: MutableState<Boolean>,
    repository: BooklistRepository,
    booklistId: String,
    comments: MutableState<List<BookComment>>,
    commentHasMore: MutableState<Boolean>,
    notice: MutableState<String?>,
) {
    // The call goes through the scope parameter, not through the receiver scope.
    scope.loadMoreComments(
        commentCursor,
        loadingMoreComments,
        repository,
        booklistId,
        comments,
        commentHasMore,
        notice,
    )
}
