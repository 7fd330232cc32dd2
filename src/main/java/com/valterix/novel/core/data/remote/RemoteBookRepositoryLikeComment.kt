package com.valterix.novel.core.data.remote

import com.valterix.novel.core.network.CommentLikeResultDto
import com.valterix.novel.core.network.NovelApi
import retrofit2.Response

/**
 * 评论点赞/取消点赞的网络调用：
 * - liked=true  → api.likeComment(bookId, commentId)
 * - liked=false → api.unlikeComment(bookId, commentId)
 */
internal suspend fun likeCommentCall(
    liked: Boolean,
    api: NovelApi,
    bookId: String,
    commentId: String,
): Response<CommentLikeResultDto> =
    if (liked) {
        // Both branches send the same ids; only the liked flag decides which endpoint is called.
        api.likeComment(bookId, commentId)
    } else {
        api.unlikeComment(bookId, commentId)
    }
