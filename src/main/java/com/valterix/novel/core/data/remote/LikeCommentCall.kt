package com.valterix.novel.core.data.remote

import com.valterix.novel.core.network.CommentLikeResultDto
import com.valterix.novel.core.network.LikeCommentRequest
import com.valterix.novel.core.network.NovelApi
import retrofit2.Response

/**
 * 评论点赞/取消点赞的网络调用：liked 随请求体发给 api.likeComment(bookId, commentId, …)。
 */
internal suspend fun likeCommentCall(
    liked: Boolean,
    api: NovelApi,
    bookId: String,
    commentId: String,
): Response<CommentLikeResultDto> =
    api.likeComment(bookId, commentId, LikeCommentRequest(liked))
