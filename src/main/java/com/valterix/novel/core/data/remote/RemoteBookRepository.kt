/*
 * Adapts each BookRepository call to one NovelApi request wrapped by ApiCall, then reshapes the
 * returned DTO into the domain type the caller expects. Most methods chain ApiCall.execute with
 * ApiResult.map, so only a successful payload is converted. Calls whose response carries nothing
 * the caller needs use ApiCall.executeUnit or map to Unit. The paged queries instead unwrap with
 * getOrNull, build a Page of converted items and hand anything else to propagate. The class keeps
 * no state beyond the api reference, so its methods can be called in any order.
 */
package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.BookSubmission
import com.valterix.novel.core.data.LinkIngest
import com.valterix.novel.core.data.LinkIngestResult
import com.valterix.novel.core.data.LinkPreview
import com.valterix.novel.core.data.ReadKind
import com.valterix.novel.core.data.ReadTarget
import com.valterix.novel.core.data.TicketQuota
import com.valterix.novel.core.data.TipPageResult
import com.valterix.novel.core.data.TipRecord
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.data.map
import com.valterix.novel.core.data.propagate
import com.valterix.novel.core.data.model.Book
import com.valterix.novel.core.data.model.ClassificationCandidate
import com.valterix.novel.core.data.model.ClassificationContext
import com.valterix.novel.core.data.model.LibraryEntry
import com.valterix.novel.core.data.model.LibraryQuery
import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.data.model.SearchField
import com.valterix.novel.core.data.model.SuggestionChoice
import com.valterix.novel.core.network.ApiCall
import com.valterix.novel.core.network.ClassificationReportRequest
import com.valterix.novel.core.network.ClassificationSuggestionRequest
import com.valterix.novel.core.network.CommentTipRequest
import com.valterix.novel.core.network.CreateCommentRequest
import com.valterix.novel.core.network.DeleteCommentReason
import com.valterix.novel.core.network.LikeCommentRequest
import com.valterix.novel.core.network.LinkPreviewRequest
import com.valterix.novel.core.network.NovelApi
import com.valterix.novel.core.network.PutRatingRequest
import com.valterix.novel.core.network.VoteRequest

// Maps the network API onto the BookRepository contract: DTO→domain mapping on success,
// failures passed through unchanged.
class RemoteBookRepository(private val api: NovelApi) : BookRepository {

    override suspend fun getBook(bookId: String): ApiResult<Book> =
        ApiCall.execute { api.bookDetail(bookId) }.map { it.toDomain() }

    /**
     * limit is forwarded as given, and each comment in the returned list is converted one by one,
     * so an empty list stays empty.
     */
    override suspend fun topComments(bookId: String, limit: Int): ApiResult<List<BookComment>> =
        ApiCall.execute { api.topBookComments(bookId, limit) }
            .map { list -> list.map { it.toDomain() } }

    /**
     * A blank fallbackUrl is replaced by the primary url, and a blank platformName becomes null.
     * For example, fallbackUrl "" with url X yields fallbackUrl X.
     */
    override suspend fun readTarget(bookId: String): ApiResult<ReadTarget> =
        ApiCall.execute { api.readTarget(bookId) }.map { target ->
            ReadTarget(
                kind = if (target.kind.equals("SCHEME", ignoreCase = true)) {
                    // Only a kind equal to SCHEME in any letter case selects this branch, so
                    // "scheme" or "Scheme" also count. Any other text, including an empty or
                    // unknown one, falls to WEB.
                    ReadKind.SCHEME
                } else {
                    ReadKind.WEB
                },
                url = target.url,
                fallbackUrl = target.fallbackUrl.ifBlank { target.url },
                platformName = target.platformName?.ifBlank { null },
            )
        }

    // True when the current user may moderate (delete) comments.
    override suspend fun commentPermissions(): ApiResult<Boolean> =
        ApiCall.execute { api.commentPermissions() }.map { it.stationMaster }

    /**
     * The optional reason is wrapped in DeleteCommentReason even when it is null. The response is
     * then mapped to Unit, so only success or failure is kept.
     */
    override suspend fun deleteComment(
        bookId: String,
        commentId: String,
        reason: String?,
    ): ApiResult<Unit> =
        ApiCall.execute { api.deleteComment(bookId, commentId, DeleteCommentReason(reason)) }
            .map { }

    /**
     * The server's genre-to-count map is returned as is, with no keys added or filtered.
     */
    override suspend fun libraryGenreCounts(): ApiResult<Map<String, Long>> =
        ApiCall.execute { api.libraryGenreCounts() }.map { it.counts }

    /**
     * Blank search text and empty genre or platform sets are sent as null rather than as empty
     * values, and non-empty sets are turned into lists. For serial status, a null serialStatus
     * with finishedOnly true sends FINISHED, while serialStatus ONGOING sends ONGOING whatever the
     * flag says.
     */
    override suspend fun queryLibrary(query: LibraryQuery, pageSize: Int): ApiResult<Page<LibraryEntry>> {
        val result = ApiCall.execute {
            api.library(
                q = query.q?.takeIf { it.isNotBlank() },
                searchField = when (query.searchField) {
                    // The wire names are written out by hand rather than taken from name. Because
                    // this when is an exhaustive expression, adding a SearchField constant will
                    // not compile until it is given a wire value here.
                    SearchField.TITLE -> "TITLE"
                    SearchField.AUTHOR -> "AUTHOR"
                    SearchField.BOTH -> "BOTH"
                },
                genres = query.genres?.takeIf { it.isNotEmpty() }?.toList(),
                ingestionMode = query.ingestionMode?.name,
                // An explicit serial status wins; otherwise the finished-only flag applies.
                serialStatus = query.serialStatus ?: if (query.finishedOnly) "FINISHED" else null,
                platforms = query.platforms?.takeIf { it.isNotEmpty() }?.toList(),
                updatedWithinDays = query.updatedWithinDays,
                wordRange = query.wordRange?.wire,
                sort = query.sort.name,
                dir = query.direction.name,
                cursor = query.cursor,
                size = pageSize,
            )
        }
        // When getOrNull yields null, the original result goes through propagate, which returns
        // the non-success outcome typed as a Page result. On success, items are converted with
        // toLibraryEntry and nextCursor is copied over unchanged.
        return result.getOrNull()?.let { page ->
            ApiResult.Success(Page(page.items.map { it.toLibraryEntry() }, page.nextCursor))
        } ?: result.propagate()
    }

    /**
     * Uses the same unwrapping as queryLibrary, but only the cursor and page size are sent, with
     * no filters.
     */
    override suspend fun recentUserAdditions(cursor: String?, pageSize: Int): ApiResult<Page<LibraryEntry>> {
        val result = ApiCall.execute { api.recentUserAdditions(cursor, pageSize) }
        return result.getOrNull()?.let { page ->
            ApiResult.Success(Page(page.items.map { it.toLibraryEntry() }, page.nextCursor))
        } ?: result.propagate()
    }

    override suspend fun getBookComments(
        bookId: String,
        cursor: String?,
        pageSize: Int,
    ): ApiResult<Page<BookComment>> {
        val result = ApiCall.execute { api.bookComments(bookId, cursor, pageSize) }
        // Unlike the library pages, this Page also fills canModerate.
        return result.getOrNull()?.let { page ->
            ApiResult.Success(
                Page(
                    items = page.items.map { it.toDomain() },
                    nextCursor = page.nextCursor,
                    // Decided by the server; the client only consumes it.
                    canModerate = page.canModerate,
                ),
            )
        } ?: result.propagate()
    }

    /**
     * Returns the myRating value from the response rather than echoing score back.
     */
    override suspend fun putRating(bookId: String, score: Int): ApiResult<Int> =
        ApiCall.execute { api.putRating(bookId, PutRatingRequest(score)) }
            .map { it.myRating }

    /**
     * Uses executeUnit because only the outcome matters to the caller.
     */
    override suspend fun withdrawRating(bookId: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.deleteRating(bookId) }

    override suspend fun addComment(
        bookId: String,
        content: String,
        score: Int?,
        images: List<String>,
        parentCommentId: String?,
    ): ApiResult<Unit> =
        ApiCall.executeUnit { api.createComment(bookId, CreateCommentRequest(content, score, parentCommentId, images)) }

    /**
     * idempotencyKey travels as its own api argument, separate from VoteRequest. The method
     * returns the remaining value from the response.
     */
    override suspend fun vote(
        bookId: String,
        amount: Int,
        idempotencyKey: String,
    ): ApiResult<Int> =
        ApiCall.execute { api.vote(bookId, VoteRequest(amount), idempotencyKey) }
            .map { it.remaining }

    override suspend fun todayTickets(): ApiResult<TicketQuota> =
        ApiCall.execute { api.todayTickets() }.map {
            // Fields are copied by position, so the TicketQuota constructor order must stay
            // todayQuota, balance, used, quotaLevel.
            TicketQuota(it.todayQuota, it.balance, it.used, it.quotaLevel)
        }

    /**
     * liked is sent as given in LikeCommentRequest, and the method returns likeCount from the
     * response.
     */
    override suspend fun likeComment(
        bookId: String,
        commentId: String,
        liked: Boolean,
    ): ApiResult<Int> =
        ApiCall.execute { api.likeComment(bookId, commentId, LikeCommentRequest(liked)) }
            .map { it.likeCount }

    override suspend fun tipComment(
        bookId: String,
        commentId: String,
        amount: Int,
        reason: String?,
        requestKey: String,
    ): ApiResult<Unit> =
        ApiCall.executeUnit {
            // requestKey is passed twice, once inside CommentTipRequest and once as a separate api
            // argument. Both copies come from the same parameter, so they always match.
            api.tipComment(
                bookId, commentId,
                CommentTipRequest(amount, reason, requestKey), requestKey,
            )
        }

    /**
     * Paging starts from an offset, yet nextCursor from the response is passed on as well.
     * totalReceived is copied unchanged.
     */
    override suspend fun commentTipRecords(
        bookId: String,
        commentId: String,
        offset: Int,
        pageSize: Int,
    ): ApiResult<TipPageResult> =
        ApiCall.execute { api.commentTips(bookId, commentId, offset, pageSize) }.map { page ->
            TipPageResult(
                totalReceived = page.totalReceived,
                items = page.items.map {
                    // This is a positional copy, so each argument must line up with TipRecord's
                    // field order.
                    TipRecord(
                        it.tipId, it.senderPublicId, it.senderName,
                        it.amount, it.reason, it.replyId, it.createdAt,
                    )
                },
                nextCursor = page.nextCursor,
            )
        }

    /**
     * toSubmissionRequest puts the idempotency key into the request body. Only the new
     * submissionId is returned.
     */
    override suspend fun submitBook(
        submission: BookSubmission,
        idempotencyKey: String,
    ): ApiResult<String> =
        ApiCall.execute { api.submitBook(submission.toSubmissionRequest(idempotencyKey)) }
            .map { it.submissionId }

    /**
     * The request is built the same way as in submitBook, with the bookId passed as a separate api
     * argument.
     */
    override suspend fun submitCorrection(
        bookId: String,
        submission: BookSubmission,
        idempotencyKey: String,
    ): ApiResult<String> =
        ApiCall.execute { api.submitCorrection(bookId, submission.toSubmissionRequest(idempotencyKey)) }
            .map { it.submissionId }

    override suspend fun previewLink(text: String): ApiResult<LinkPreview> =
        ApiCall.execute { api.linkPreview(LinkPreviewRequest(text)) }
            .map { it.toDomain() }

    override suspend fun ingestLink(command: LinkIngest): ApiResult<LinkIngestResult> =
        ApiCall.execute { api.linkIngest(command.toRequest()) }
            .map { it.toDomain() }

    override suspend fun classificationContext(bookId: String): ApiResult<ClassificationContext> =
        ApiCall.execute { api.classificationContext(bookId) }.map {
            ClassificationContext(it.classified, it.candidate?.toDomain())
        }

    override suspend fun submitClassificationReport(
        bookId: String,
        choice: SuggestionChoice,
        reason: String,
    ): ApiResult<Unit> =
        ApiCall.executeUnit {
            // The reason is trimmed before sending, so leading or trailing spaces are not sent,
            // and the choice is sent by its enum name.
            api.submitClassificationReport(
                bookId,
                ClassificationReportRequest(choice.name, reason.trim()),
            )
        }

    override suspend fun submitClassificationSuggestion(
        candidateId: String,
        choice: SuggestionChoice,
        reason: String,
        statusVersion: Long,
    ): ApiResult<ClassificationCandidate> =
        ApiCall.execute {
            // Here the choice goes through toWire rather than name, unlike the report call. The
            // reason is trimmed the same way, and the updated candidate is returned.
            api.submitClassificationSuggestion(
                candidateId,
                ClassificationSuggestionRequest(
                    decision = choice.toWire(),
                    groupId = statusVersion,
                    reason = reason.trim(),
                ),
            )
        }.map { it.toDomain() }

    /**
     * Returns only the count field of the response.
     */
    override suspend fun pendingClassificationCount(): ApiResult<Int> =
        ApiCall.execute { api.classificationPendingCount() }.map { it.count }
}
