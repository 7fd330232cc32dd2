/*
 * Defines the contract for a book data source: books, library pages, comments, ratings, votes,
 * submissions, classification feedback and link ingestion, all as suspend calls that return
 * ApiResult. Implementations must supply getBook, queryLibrary, recentUserAdditions and
 * getBookComments. Every other method has a default, so a source overrides only what it supports.
 * Most defaults return Failure with TARGET_UNAVAILABLE. libraryGenreCounts,
 * pendingClassificationCount and commentPermissions instead default to a Success holding an empty,
 * zero or false value, so callers see no data rather than an error.
 */
package com.valterix.novel.core.data

import com.valterix.novel.core.data.model.Book
import com.valterix.novel.core.data.model.ClassificationCandidate
import com.valterix.novel.core.data.model.ClassificationContext
import com.valterix.novel.core.data.model.LibraryEntry
import com.valterix.novel.core.data.model.LibraryQuery
import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.data.model.SuggestionChoice

interface BookRepository {
    /**
     * Has no default body, so every implementation must provide it.
     */
    suspend fun getBook(bookId: String): ApiResult<Book>
    /**
     * By default, callers get TARGET_UNAVAILABLE here. That code means the source does not support
     * the call, not that the request failed.
     */
    suspend fun readTarget(bookId: String): ApiResult<ReadTarget> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持阅读跳转"))
    /**
     * Pages default to 20 entries. The query object carries the filters, and pageSize limits the
     * size of each returned Page.
     */
    suspend fun queryLibrary(query: LibraryQuery, pageSize: Int = 20): ApiResult<Page<LibraryEntry>>
    /**
     * Defaults to an empty map rather than a failure. A source without counts then shows no genres
     * instead of an error.
     */
    suspend fun libraryGenreCounts(): ApiResult<Map<String, Long>> = ApiResult.Success(emptyMap())
    /**
     * Cursor-paged like getBookComments, unlike commentTipRecords, which pages by offset.
     */
    suspend fun recentUserAdditions(cursor: String?, pageSize: Int = 20): ApiResult<Page<LibraryEntry>>
    /**
     * The cursor defaults to null, so a caller may omit it.
     */
    suspend fun getBookComments(bookId: String, cursor: String? = null, pageSize: Int = 20): ApiResult<Page<BookComment>>
    /** 书评摘要：最多 limit 条；数据源不支持时返回失败。 */
    suspend fun topComments(bookId: String, limit: Int = 3): ApiResult<List<BookComment>> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持书评摘要"))

    /** 点赞/取消点赞书评。 */
    suspend fun likeComment(bookId: String, commentId: String, liked: Boolean): ApiResult<Int> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持书评点赞"))

    /** 打赏书评。 */
    suspend fun tipComment(
        bookId: String,
        commentId: String,
        amount: Int,
        reason: String?,
        requestKey: String,
    ): ApiResult<Unit> = ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持打赏书评"))

    /** 书评打赏明细，按 offset 分页。 */
    suspend fun commentTipRecords(bookId: String, commentId: String, offset: Int = 0, pageSize: Int = 20): ApiResult<TipPageResult> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持打赏明细"))

    /** 评分 */
    suspend fun putRating(bookId: String, score: Int): ApiResult<Int> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持评分"))

    /** 撤回评分 */
    suspend fun withdrawRating(bookId: String): ApiResult<Unit> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持评分"))

    /** 评论本书 */
    suspend fun addComment(bookId: String, content: String, score: Int? = null, images: List<String> = emptyList(), parentCommentId: String? = null): ApiResult<Unit> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持短评"))

    /** 投票 */
    suspend fun vote(bookId: String, amount: Int, idempotencyKey: String): ApiResult<Int> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持投票"))

    /** 今日票数配额 */
    suspend fun todayTickets(): ApiResult<TicketQuota> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持查询票档"))

    /** 提交新增书目 */
    suspend fun submitBook(submission: BookSubmission, idempotencyKey: String): ApiResult<String> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持添加书目"))
    /** 纠错提交 */
    suspend fun submitCorrection(bookId: String, submission: BookSubmission, idempotencyKey: String): ApiResult<String> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持纠错提交"))
    /**
     * Unsupported by default, like the submit methods that follow.
     */
    suspend fun classificationContext(bookId: String): ApiResult<ClassificationContext> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持分类查询"))
    /**
     * The report is keyed by book id and returns Unit, while the suggestion below is keyed by
     * candidate id.
     */
    suspend fun submitClassificationReport(bookId: String, choice: SuggestionChoice, reason: String): ApiResult<Unit> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持分类反馈"))
    /**
     * Also takes a statusVersion and returns a ClassificationCandidate on success rather than
     * Unit.
     */
    suspend fun submitClassificationSuggestion(candidateId: String, choice: SuggestionChoice, reason: String, statusVersion: Long): ApiResult<ClassificationCandidate> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持分类投票"))
    /**
     * Defaults to Success(0), so a source without classification reports no pending items instead
     * of failing.
     */
    suspend fun pendingClassificationCount(): ApiResult<Int> = ApiResult.Success(0)
    /** 书评管理权限；默认数据源无权限。 */
    suspend fun commentPermissions(): ApiResult<Boolean> = ApiResult.Success(false)
    /**
     * The default fails no matter what commentPermissions returns. Overriding one of these two
     * methods does not change the other.
     */
    suspend fun deleteComment(bookId: String, commentId: String, reason: String? = null): ApiResult<Unit> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持删除书评"))

    /** 链接抓取预览。 */
    suspend fun previewLink(text: String): ApiResult<LinkPreview> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持链接抓取"))

    /** 链接收录。 */
    suspend fun ingestLink(command: LinkIngest): ApiResult<LinkIngestResult> =
        ApiResult.Failure(ApiError(ApiErrorCode.TARGET_UNAVAILABLE, "当前数据源不支持链接收录"))
}
