/*
 * Wraps the NovelApi write endpoints so that each one returns an ApiResult. Every method builds a
 * request DTO from its arguments and runs the call through ApiCall.execute, or through
 * ApiCall.executeUnit when no body is expected. Where the caller needs only part of the response,
 * the result is mapped down to an id, a URL or a page. The class holds no state besides api, so
 * its methods can be called in any order. Idempotency keys are forwarded to the API unchanged.
 */
package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookCardDraft
import com.valterix.novel.core.data.PostWriteRepository
import com.valterix.novel.core.data.TipPageResult
import com.valterix.novel.core.data.map
import com.valterix.novel.core.network.ApiCall
import com.valterix.novel.core.network.BookCardRequestDto
import com.valterix.novel.core.network.BooklistCardRequestDto
import com.valterix.novel.core.network.CreatePostRequest
import com.valterix.novel.core.network.CreateReplyRequest
import com.valterix.novel.core.network.NovelApi
import com.valterix.novel.core.network.ReportRequest
import com.valterix.novel.core.network.TipPreviewDto
import com.valterix.novel.core.network.TipRequest
import com.valterix.novel.core.network.TipResultDto

/**
 * PostWriteRepository 的联网实现。
 * - uploadImage:以 multipart 上传图片,返回图片地址
 * - createPost / createReply:发帖/回复,带上 images、书籍卡片与书单卡片
 * - deletePost / deleteReply:删除帖子/回复
 * - block / unblock:拉黑/取消拉黑用户
 * - tipPreview / tip / tipRecords:打赏预览/打赏/打赏记录
 * - report:提交举报
 */
class RemotePostWriteRepository(
    private val api: NovelApi,
) : PostWriteRepository {

    /**
     * The bytes go into one multipart part, and the caller gets back only the url field of the
     * upload response.
     */
    override suspend fun uploadImage(
        bytes: ByteArray,
        mimeType: String,
        onProgress: (Float) -> Unit,
    ): ApiResult<String> {
        // "image" only names the uploaded file ("image.<ext>"); the multipart field is "file".
        // onProgress is passed through unchanged to report upload progress.
        val part = buildImagePart(bytes, mimeType, "image", onProgress)
        return ApiCall.execute { api.uploadImage(part) }.map { it.url }
    }

    override suspend fun createPost(
        communityId: String,
        title: String,
        content: String,
        images: List<String>,
        bookCards: List<BookCardDraft>,
        booklistIds: List<String>,
    ): ApiResult<String> =
        ApiCall.execute {
            // Arguments are positional and must follow CreatePostRequest's constructor order. The
            // book id list comes from the same drafts as the cards, so both lists have the same
            // length and order: two drafts yield two cards and two ids.
            api.createPost(
                CreatePostRequest(
                    communityId,
                    title,
                    content,
                    images,
                    // 书籍卡片、书籍 id 列表、书单卡片
                    bookCards.toWire(),
                    bookCards.map { it.bookId },
                    booklistIds.map { BooklistCardRequestDto(it) },
                )
            )
        }.map { it.postId }

    override suspend fun createReply(
        postId: String,
        content: String,
        parentReplyId: String?,
        replyToReplyId: String?,
        images: List<String>,
        bookCards: List<BookCardDraft>,
        booklistIds: List<String>,
        idempotencyKey: String?,
    ): ApiResult<String> =
        ApiCall.execute {
            // The order here differs from createPost, with booklist cards before book cards, and
            // must match CreateReplyRequest's constructor. Both reply ids may be null and are sent
            // as given. The idempotency key goes beside the body rather than inside it.
            api.createReply(
                postId,
                CreateReplyRequest(
                    content,
                    parentReplyId,
                    replyToReplyId,
                    images,
                    // 书单卡片、书籍卡片、书籍 id 列表
                    booklistIds.map { BooklistCardRequestDto(it) },
                    bookCards.toWire(),
                    bookCards.map { it.bookId },
                ),
                idempotencyKey,
            )
        }.map { it.replyId }

    /** 推荐语为空或全是空白时不发送。 */
    private fun List<BookCardDraft>.toWire(): List<BookCardRequestDto> =
        map { BookCardRequestDto(it.bookId, it.reason?.takeIf { reason -> reason.isNotBlank() }) }

    /**
     * deletePost, deleteReply, block and unblock are declared without override, so they are
     * reachable only through this concrete type, not through PostWriteRepository.
     */
    suspend fun deletePost(postId: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.deletePost(postId) }

    suspend fun deleteReply(replyId: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.deleteReply(replyId) }

    suspend fun block(publicId: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.block(publicId) }

    suspend fun unblock(publicId: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.unblock(publicId) }

    /**
     * Unlike the other calls, the DTO is returned as is, without being mapped.
     */
    override suspend fun tipPreview(postId: String, amount: Int, replyId: String?): ApiResult<TipPreviewDto> =
        ApiCall.execute {
            api.tipPreview(
                postId,
                // 预览不带打赏理由
                TipRequest(amount = amount, replyId = replyId),
            )
        }

    /**
     * Only amount, reason and replyId are set in the body; any other TipRequest fields keep their
     * defaults.
     */
    override suspend fun tip(postId: String, amount: Int, idempotencyKey: String, reason: String?, replyId: String?): ApiResult<TipResultDto> =
        ApiCall.execute {
            api.tip(
                postId,
                TipRequest(
                    amount = amount,
                    reason = reason,
                    replyId = replyId,
                ),
                idempotencyKey,
            )
        }

    /**
     * The cursor and pageSize arguments are forwarded unchanged. nextCursor is copied from the
     * response so the caller can pass it back to fetch the next page.
     */
    override suspend fun tipRecords(postId: String, replyId: String?, cursor: String?, pageSize: Int): ApiResult<TipPageResult> =
        ApiCall.execute { api.postTips(postId, replyId, cursor, pageSize) }.map {
            TipPageResult(totalReceived = it.totalReceived, items = it.items.map { item -> item.toDomain() }, nextCursor = it.nextCursor)
        }

    override suspend fun report(targetType: String, targetId: String, reasonCode: String, detail: String?, idempotencyKey: String): ApiResult<String> =
        ApiCall.execute {
            // Uses named arguments, so field order does not matter, and only the new report's id
            // is returned.
            api.report(
                ReportRequest(
                    targetType = targetType,
                    targetId = targetId,
                    reasonCode = reasonCode,
                    detail = detail,
                ),
                idempotencyKey,
            )
        }.map { it.reportId }
}
