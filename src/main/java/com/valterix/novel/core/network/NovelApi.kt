/*
 * Declares the Retrofit suspend endpoints the app calls, grouped by area. Each method returns
 * Retrofit's Response, so a non-2xx answer does not throw: the caller checks isSuccessful and
 * reads errorBody, while network failures still throw. Retrofit leaves a null @Query or @Header
 * value out of the request. Paging differs by call: most lists take an opaque cursor and return a
 * PageDto, but some take an offset, after_floor_no or only a limit. Writes that must count once
 * take an Idempotency-Key header, and a few others carry their key in the body.
 */
package com.valterix.novel.core.network

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/** Header that makes a retried write count once. */
private const val IDEMPOTENCY_KEY = "Idempotency-Key"

/**
 * The backend's REST API. Bodies and answers are JSON in [NovelJson]'s snake_case; errors come
 * as [ErrorEnvelope]. The bearer token is added by [BearerTokenInterceptor].
 */
interface NovelApi {

    // ----- auth -----

    @POST("api/v1/auth/email-code")
    suspend fun sendEmailCode(@Body body: EmailCodeRequest): Response<DevCodeDto>

    /**
     * login, register and loginByPassword share LoginResultDto, so their answers can be handled
     * one way; nothing here stores the returned token.
     */
    @POST("api/v1/auth/login")
    suspend fun login(@Body body: LoginRequest): Response<LoginResultDto>

    @POST("api/v1/auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<LoginResultDto>

    @POST("api/v1/auth/password-login")
    suspend fun loginByPassword(@Body body: PasswordLoginRequest): Response<LoginResultDto>

    /**
     * First recovery call; RecoveryLookupDto.found defaults to false, so an answer without the key
     * reads as not found.
     */
    @POST("api/v1/auth/recovery/lookup")
    suspend fun recoveryLookup(@Body body: RecoveryLookupRequest): Response<RecoveryLookupDto>

    /**
     * Answers with no body, so success shows only in the HTTP status.
     */
    @POST("api/v1/auth/recovery/check-email")
    suspend fun recoveryCheckEmail(@Body body: RecoveryCheckEmailRequest): Response<Unit>

    /**
     * Returns the resetToken that recoveryResetPassword needs, so this call must come before the
     * reset.
     */
    @POST("api/v1/auth/recovery/verify")
    suspend fun recoveryVerify(@Body body: RecoveryVerifyRequest): Response<ResetTokenDto>

    @POST("api/v1/auth/recovery/reset")
    suspend fun recoveryResetPassword(@Body body: RecoveryResetRequest): Response<Unit>

    /**
     * A null authorization leaves the header out; if the client carries BearerTokenInterceptor and
     * a token is still stored, its header() call replaces whatever value is passed here.
     */
    @POST("api/v1/auth/logout")
    suspend fun logout(@Header("Authorization") authorization: String?): Response<Unit>

    // ----- site -----

    @GET("api/v1/site/invite-text")
    suspend fun siteInviteText(): Response<SiteInviteTextDto>

    // ----- me / account -----

    @POST("api/v1/me/checkin")
    suspend fun checkin(): Response<CheckinResultDto>

    @GET("api/v1/me")
    suspend fun me(): Response<MeDto>

    /**
     * Takes no cursor or limit, so the whole list comes in one PageDto.
     */
    @GET("api/v1/me/badges")
    suspend fun badgeAchievements(): Response<PageDto<AchievementBadgeDto>>

    /**
     * PUT sends the whole list of grant ids to wear in one call.
     */
    @PUT("api/v1/me/worn-badges")
    suspend fun wearBadges(@Body body: WearBadgesRequest): Response<OkDto>

    /**
     * Answers with no body, so nothing of the new profile comes back from this call.
     */
    @PATCH("api/v1/me/profile")
    suspend fun updateProfile(@Body body: ProfileRequest): Response<Unit>

    /**
     * Answers DevCodeDto, like sendEmailCode and sendModerationCode.
     */
    @POST("api/v1/me/nickname-code")
    suspend fun sendNicknameChangeCode(@Body body: NicknameCodeRequest): Response<DevCodeDto>

    /**
     * First step of an email change: returns the ticket that changeEmail's EmailChangeRequest
     * carries.
     */
    @POST("api/v1/me/email/verify-current")
    suspend fun verifyCurrentEmail(@Body body: VerifyCurrentEmailRequest): Response<EmailTicketDto>

    @POST("api/v1/me/email/change")
    suspend fun changeEmail(@Body body: EmailChangeRequest): Response<Unit>

    @POST("api/v1/me/cdk-redeem")
    suspend fun redeemCdk(@Body body: CdkRedeemRequest): Response<CdkRedeemResultDto>

    /**
     * Paged by limit and offset rather than by cursor, even though the answer is a PageDto with a
     * nextCursor field.
     */
    @GET("api/v1/me/book-submissions")
    suspend fun myBookSubmissions(
        @Query("limit") limit: Int,
        @Query("offset") offset: Int,
    ): Response<PageDto<SubmissionDto>>

    @GET("api/v1/me/points-ledger")
    suspend fun pointsLedger(
        @Query("cursor") cursor: String?,
        @Query("limit") limit: Int,
    ): Response<PageDto<LedgerEntryDto>>

    /**
     * There is no cursor or offset, so entries beyond the first page cannot be asked for through
     * this call.
     */
    @GET("api/v1/me/ticket-ledger")
    suspend fun ticketLedger(@Query("limit") limit: Int): Response<PageDto<TicketLedgerEntryDto>>

    /**
     * A multipart request with one part built by the caller; the answer's url is where the
     * uploaded avatar lives.
     */
    @Multipart
    @POST("api/v1/me/avatar")
    suspend fun uploadAvatar(@Part part: MultipartBody.Part): Response<UploadResultDto>

    @GET("api/v1/me/comment-permissions")
    suspend fun commentPermissions(): Response<CommentPermissionsDto>

    @GET("api/v1/me/tickets/today")
    suspend fun todayTickets(): Response<TicketQuotaDto>

    /**
     * Block and unblock share one path, differ only in PUT versus DELETE, and neither returns a
     * body.
     */
    @PUT("api/v1/me/blocks/{publicId}")
    suspend fun block(@Path("publicId") publicId: String): Response<Unit>

    @DELETE("api/v1/me/blocks/{publicId}")
    suspend fun unblock(@Path("publicId") publicId: String): Response<Unit>

    // ----- users -----

    @GET("api/v1/users/{publicId}")
    suspend fun publicProfile(@Path("publicId") publicId: String): Response<PublicProfileDto>

    /**
     * Returns pages of PostSummaryDto, the same item type as communityPosts but without the
     * versioned wrapper.
     */
    @GET("api/v1/users/{publicId}/posts")
    suspend fun userPosts(
        @Path("publicId") publicId: String,
        @Query("cursor") cursor: String?,
        @Query("limit") limit: Int,
    ): Response<PageDto<PostSummaryDto>>

    @GET("api/v1/users/{publicId}/replies")
    suspend fun userReplies(
        @Path("publicId") publicId: String,
        @Query("cursor") cursor: String?,
        @Query("limit") limit: Int,
    ): Response<PageDto<UserReplyDto>>

    /**
     * Takes no paging parameters; the PageDto is used only for its items list.
     */
    @GET("api/v1/users/{publicId}/former-nicknames")
    suspend fun formerNicknames(@Path("publicId") publicId: String): Response<PageDto<FormerNicknameDto>>

    // ----- books and library -----

    @GET("api/v1/books/{bookId}")
    suspend fun bookDetail(@Path("bookId") bookId: String): Response<BookDto>

    @GET("api/v1/books/{bookId}/read-target")
    suspend fun readTarget(@Path("bookId") bookId: String): Response<ReadTargetDto>

    /**
     * Answers a bare JSON array rather than a PageDto, and takes only a limit.
     */
    @GET("api/v1/books/{bookId}/comments/top")
    suspend fun topBookComments(
        @Path("bookId") bookId: String,
        @Query("limit") limit: Int,
    ): Response<List<BookCommentDto>>

    /**
     * Unlike the top list, this is paged by cursor with page_size, and each page also carries
     * canModerate for the caller.
     */
    @GET("api/v1/books/{bookId}/comments")
    suspend fun bookComments(
        @Path("bookId") bookId: String,
        @Query("cursor") cursor: String?,
        @Query("page_size") pageSize: Int,
    ): Response<BookCommentPageDto>

    /**
     * Answers with no body, so the new comment is not returned and shows up only on a later
     * bookComments read.
     */
    @POST("api/v1/books/{bookId}/comments")
    suspend fun createComment(
        @Path("bookId") bookId: String,
        @Body body: CreateCommentRequest,
    ): Response<Unit>

    @HTTP(method = "DELETE", path = "api/v1/books/{bookId}/comments/{commentId}", hasBody = true)
    suspend fun deleteComment(
        @Path("bookId") bookId: String,
        @Path("commentId") commentId: String,
        @Body body: DeleteCommentReason,
    ): Response<OkDto>

    /**
     * liked in the body picks like or unlike on the same PUT, and the answer carries the new
     * likeCount.
     */
    @PUT("api/v1/books/{bookId}/comments/{commentId}/like")
    suspend fun likeComment(
        @Path("bookId") bookId: String,
        @Path("commentId") commentId: String,
        @Body body: LikeCommentRequest,
    ): Response<CommentLikeResultDto>

    /**
     * Needs both the body's requestKey and an Idempotency-Key header; both are non-null
     * parameters, so each caller must fill both.
     */
    @POST("api/v1/books/{bookId}/comments/{commentId}/tips")
    suspend fun tipComment(
        @Path("bookId") bookId: String,
        @Path("commentId") commentId: String,
        @Body body: CommentTipRequest,
        @Header(IDEMPOTENCY_KEY) idempotencyKey: String,
    ): Response<Unit>

    /**
     * Paged by offset with page_size, while postTips is paged by cursor.
     */
    @GET("api/v1/books/{bookId}/comments/{commentId}/tips")
    suspend fun commentTips(
        @Path("bookId") bookId: String,
        @Path("commentId") commentId: String,
        @Query("offset") offset: Int,
        @Query("page_size") pageSize: Int,
    ): Response<TipPageDto>

    /**
     * PUT sets the caller's score and returns it as myRating; deleteRating clears the score and
     * returns no body.
     */
    @PUT("api/v1/books/{bookId}/rating")
    suspend fun putRating(@Path("bookId") bookId: String, @Body body: PutRatingRequest): Response<RatingResultDto>

    @DELETE("api/v1/books/{bookId}/rating")
    suspend fun deleteRating(@Path("bookId") bookId: String): Response<Unit>

    /**
     * The key is non-null, so every vote must supply one; VoteResultDto.remaining is the only data
     * returned.
     */
    @POST("api/v1/books/{bookId}/votes")
    suspend fun vote(
        @Path("bookId") bookId: String,
        @Body body: VoteRequest,
        @Header(IDEMPOTENCY_KEY) idempotencyKey: String,
    ): Response<VoteResultDto>

    /**
     * This call takes no header key; its key travels as BookSubmissionRequest.idempotencyKey.
     */
    @POST("api/v1/book-submissions")
    suspend fun submitBook(@Body body: BookSubmissionRequest): Response<SubmissionResultDto>

    /**
     * Sends the same BookSubmissionRequest as submitBook, aimed at an existing book through the
     * path.
     */
    @POST("api/v1/books/{bookId}/corrections")
    suspend fun submitCorrection(
        @Path("bookId") bookId: String,
        @Body body: BookSubmissionRequest,
    ): Response<SubmissionResultDto>

    /**
     * Retrofit leaves out each null query value and writes a List as one repeated parameter per
     * element: genres [a, b] gives genres=a&genres=b, and an empty list adds none. search_field,
     * sort, dir and size are always sent.
     */
    @GET("api/v1/library")
    suspend fun library(
        @Query("q") q: String?,
        @Query("search_field") searchField: String,
        @Query("genres") genres: List<String>?,
        @Query("ingestion_mode") ingestionMode: String?,
        @Query("serial_status") serialStatus: String?,
        @Query("platforms") platforms: List<String>?,
        @Query("updated_within_days") updatedWithinDays: Int?,
        @Query("word_range") wordRange: String?,
        @Query("sort") sort: String,
        @Query("dir") dir: String,
        @Query("cursor") cursor: String?,
        @Query("size") size: Int,
    ): Response<PageDto<LibraryItemDto>>

    @GET("api/v1/library/genre-counts")
    suspend fun libraryGenreCounts(): Response<GenreCountsDto>

    @GET("api/v1/library/recent-additions")
    suspend fun recentUserAdditions(
        @Query("cursor") cursor: String?,
        @Query("page_size") pageSize: Int,
    ): Response<PageDto<LibraryItemDto>>

    /**
     * Takes the pasted text and answers what was parsed from it, plus any duplicate; linkIngest
     * then sends the text again with a choice and a requestKey.
     */
    @POST("api/v1/library/link-preview")
    suspend fun linkPreview(@Body body: LinkPreviewRequest): Response<LinkPreviewDto>

    @POST("api/v1/library/link-ingest")
    suspend fun linkIngest(@Body body: LinkIngestRequest): Response<LinkIngestResultDto>

    // ----- classification -----

    @GET("api/v1/books/{bookId}/classification")
    suspend fun classificationContext(@Path("bookId") bookId: String): Response<ClassificationContextDto>

    /**
     * Answers with no body; choice and reason are both required strings.
     */
    @POST("api/v1/books/{bookId}/classification/reports")
    suspend fun submitClassificationReport(
        @Path("bookId") bookId: String,
        @Body body: ClassificationReportRequest,
    ): Response<Unit>

    /**
     * Returns a single count, which CountDto sets to 0 when the key is missing.
     */
    @GET("api/v1/classification/pending-count")
    suspend fun classificationPendingCount(): Response<CountDto>

    @GET("api/v1/classification/candidates")
    suspend fun classificationCandidates(
        @Query("cursor") cursor: String?,
        @Query("page_size") pageSize: Int,
    ): Response<PageDto<CandidateViewDto>>

    @GET("api/v1/classification/candidates/{candidateId}")
    suspend fun classificationCandidate(@Path("candidateId") candidateId: String): Response<CandidateViewDto>

    /** A null [idempotencyKey] sends no key. */
    @POST("api/v1/classification/candidates/{candidateId}/suggestions")
    suspend fun submitClassificationSuggestion(
        @Path("candidateId") candidateId: String,
        @Body body: ClassificationSuggestionRequest,
        @Header(IDEMPOTENCY_KEY) idempotencyKey: String? = null,
    ): Response<CandidateViewDto>

    /**
     * Returns the candidate as it stands after the withdrawal, the same type that the submit call
     * returns.
     */
    @DELETE("api/v1/classification/candidates/{candidateId}/suggestions/mine")
    suspend fun withdrawClassificationSuggestion(
        @Path("candidateId") candidateId: String,
    ): Response<CandidateViewDto>

    @GET("api/v1/classification/candidates/{candidateId}/opinions")
    suspend fun classificationOpinions(
        @Path("candidateId") candidateId: String,
    ): Response<PageDto<ClassificationOpinionDto>>

    @GET("api/v1/classification/suggestions/mine")
    suspend fun myClassificationSuggestions(
        @Query("cursor") cursor: String?,
        @Query("page_size") pageSize: Int,
    ): Response<PageDto<ClassificationSuggestionDto>>

    // ----- communities and posts -----

    @GET("api/v1/communities")
    suspend fun communities(): Response<PageDto<CommunityDto>>

    @GET("api/v1/communities/{communityId}/home")
    suspend fun communityHome(@Path("communityId") communityId: String): Response<CommunityHomeDto>

    /**
     * context_version is required, and the page comes back in a VersionedPageDto; filter and
     * keyword drop out of the query when null.
     */
    @GET("api/v1/communities/{communityId}/posts")
    suspend fun communityPosts(
        @Path("communityId") communityId: String,
        @Query("context_version") contextVersion: Long,
        @Query("cursor") cursor: String?,
        @Query("page_size") pageSize: Int,
        @Query("filter") filter: String?,
        @Query("keyword") keyword: String?,
    ): Response<VersionedPageDto<PostSummaryDto>>

    @POST("api/v1/posts")
    suspend fun createPost(@Body body: CreatePostRequest): Response<CreatePostResultDto>

    @GET("api/v1/posts/{postId}")
    suspend fun post(@Path("postId") postId: String): Response<PostSummaryDto>

    /**
     * A plain DELETE with no reason; adminDeletePost is the POST that carries one.
     */
    @DELETE("api/v1/posts/{postId}")
    suspend fun deletePost(@Path("postId") postId: String): Response<Unit>

    /**
     * reply_page_size sizes the replies in this answer, and postFloors pages on from there by
     * floor number.
     */
    @GET("api/v1/posts/{postId}/detail")
    suspend fun postDetail(
        @Path("postId") postId: String,
        @Query("reply_page_size") replyPageSize: Int,
    ): Response<PostDetailViewDto>

    /**
     * Paged by floor number rather than by cursor: after_floor_no 20, for example, asks for the
     * floors after floor 20.
     */
    @GET("api/v1/posts/{postId}/floors")
    suspend fun postFloors(
        @Path("postId") postId: String,
        @Query("after_floor_no") afterFloorNo: Int,
        @Query("page_size") pageSize: Int,
    ): Response<FloorPageDto>

    /**
     * The key may be null, in which case Retrofit leaves the header out and the reply is sent
     * without one.
     */
    @POST("api/v1/posts/{postId}/replies")
    suspend fun createReply(
        @Path("postId") postId: String,
        @Body body: CreateReplyRequest,
        @Header(IDEMPOTENCY_KEY) idempotencyKey: String?,
    ): Response<CreateReplyResultDto>

    @GET("api/v1/replies/{replyId}/children")
    suspend fun subReplies(
        @Path("replyId") replyId: String,
        @Query("cursor") cursor: String?,
        @Query("page_size") pageSize: Int,
    ): Response<PageDto<ReplyViewDto>>

    @DELETE("api/v1/replies/{replyId}")
    suspend fun deleteReply(@Path("replyId") replyId: String): Response<Unit>

    /** [targetType] is POST or FLOOR; [targetId] the post or reply id. */
    @PUT("api/v1/posts/{postId}/likes/{targetType}/{targetId}")
    suspend fun like(
        @Path("postId") postId: String,
        @Path("targetType") targetType: String,
        @Path("targetId") targetId: String,
    ): Response<LikeResultDto>

    /**
     * Uses the same path as like, with DELETE instead of PUT; both return LikeResultDto.
     */
    @DELETE("api/v1/posts/{postId}/likes/{targetType}/{targetId}")
    suspend fun unlike(
        @Path("postId") postId: String,
        @Path("targetType") targetType: String,
        @Path("targetId") targetId: String,
    ): Response<LikeResultDto>

    /**
     * Sends the same TipRequest as tip, but with no Idempotency-Key.
     */
    @POST("api/v1/posts/{postId}/tips/preview")
    suspend fun tipPreview(@Path("postId") postId: String, @Body body: TipRequest): Response<TipPreviewDto>

    @POST("api/v1/posts/{postId}/tips")
    suspend fun tip(
        @Path("postId") postId: String,
        @Body body: TipRequest,
        @Header(IDEMPOTENCY_KEY) idempotencyKey: String,
    ): Response<TipResultDto>

    /**
     * reply_id is dropped from the query when it is null.
     */
    @GET("api/v1/posts/{postId}/tips")
    suspend fun postTips(
        @Path("postId") postId: String,
        @Query("reply_id") replyId: String?,
        @Query("cursor") cursor: String?,
        @Query("page_size") pageSize: Int,
    ): Response<TipPageDto>

    @GET("api/v1/posts/{postId}/booklist-cards")
    suspend fun postBooklistCards(@Path("postId") postId: String): Response<PageDto<PostBooklistCardsDto>>

    /**
     * Same multipart shape and answer type as uploadAvatar.
     */
    @Multipart
    @POST("api/v1/images")
    suspend fun uploadImage(@Part part: MultipartBody.Part): Response<UploadResultDto>

    /**
     * A report requires an Idempotency-Key, unlike createReply, where the key is optional.
     */
    @POST("api/v1/reports")
    suspend fun report(
        @Body body: ReportRequest,
        @Header(IDEMPOTENCY_KEY) idempotencyKey: String,
    ): Response<ReportResultDto>

    // ----- moderation -----

    @GET("api/v1/communities/{communityId}/moderation/me")
    suspend fun myModeration(@Path("communityId") communityId: String): Response<MyModerationDto>

    @PATCH("api/v1/communities/{communityId}/profile")
    suspend fun updateCommunityProfile(
        @Path("communityId") communityId: String,
        @Body body: CommunityProfileRequest,
    ): Response<Unit>

    @POST("api/v1/communities/{communityId}/book-bans")
    suspend fun banBook(@Path("communityId") communityId: String, @Body body: BookBanRequest): Response<Unit>

    @POST("api/v1/moderation/email-code")
    suspend fun sendModerationCode(@Body body: ModerationCodeRequest): Response<DevCodeDto>

    /**
     * The body needs an emailCode, and the answer splits the post ids into succeeded and failed.
     */
    @POST("api/v1/moderation/posts/batch")
    suspend fun batchModeratePosts(@Body body: BatchModerationRequest): Response<BatchModerationResultDto>

    /**
     * The moderator actions from here to adminMovePost are POSTs on per-post paths, and each body
     * carries a reason.
     */
    @POST("api/v1/moderation/posts/{postId}/delete")
    suspend fun adminDeletePost(@Path("postId") postId: String, @Body body: ReasonOnlyRequest): Response<Unit>

    @POST("api/v1/moderation/posts/{postId}/pin")
    suspend fun adminPinPost(@Path("postId") postId: String, @Body body: PinRequest): Response<Unit>

    @POST("api/v1/moderation/posts/{postId}/essence")
    suspend fun adminEssencePost(@Path("postId") postId: String, @Body body: EssenceRequest): Response<Unit>

    @POST("api/v1/moderation/posts/{postId}/move")
    suspend fun adminMovePost(@Path("postId") postId: String, @Body body: MoveRequest): Response<Unit>

    /**
     * visibility is a free string in ReplyVisibilityRequest; its accepted values are not defined
     * here.
     */
    @POST("api/v1/moderation/replies/{replyId}/visibility")
    suspend fun adminReplyVisibility(
        @Path("replyId") replyId: String,
        @Body body: ReplyVisibilityRequest,
    ): Response<Unit>

    // ----- notifications -----

    @GET("api/v1/notifications")
    suspend fun notifications(
        @Query("cursor") cursor: String?,
        @Query("limit") limit: Int,
    ): Response<PageDto<NotificationDto>>

    @GET("api/v1/notifications/unread-count")
    suspend fun unreadCount(): Response<UnreadCountDto>

    @POST("api/v1/notifications/read")
    suspend fun markRead(@Body body: MarkReadRequest): Response<Unit>

    @POST("api/v1/notifications/read-all")
    suspend fun markAllRead(): Response<Unit>

    // ----- rankings -----

    @GET("api/v1/rankings/books")
    suspend fun bookRanking(
        @Query("period") period: String,
        @Query("genre") genre: String?,
        @Query("snapshot_id") snapshotId: String?,
        @Query("cursor") cursor: String?,
        @Query("size") size: Int,
    ): Response<RankingSnapshotDto>

    /**
     * Takes snapshot_id and cursor but no size, so the server chooses the page size.
     */
    @GET("api/v1/rankings/posts")
    suspend fun postRanking(
        @Query("snapshot_id") snapshotId: String?,
        @Query("cursor") cursor: String?,
    ): Response<RankingSnapshotDto>

    /**
     * Not a snapshot like the other rankings: this returns a plain PageDto and takes only a limit.
     */
    @GET("api/v1/rankings/booklists")
    suspend fun booklistRanking(@Query("limit") limit: Int): Response<PageDto<BooklistRankItemDto>>

    // ----- shelf -----

    @GET("api/v1/shelf")
    suspend fun shelf(
        @Query("cursor") cursor: String?,
        @Query("page_size") pageSize: Int,
    ): Response<PageDto<ShelfItemDto>>

    /**
     * Add and remove share the shelf/{bookId} path, as PUT and DELETE.
     */
    @PUT("api/v1/shelf/{bookId}")
    suspend fun addShelf(@Path("bookId") bookId: String): Response<Unit>

    @DELETE("api/v1/shelf/{bookId}")
    suspend fun removeShelf(@Path("bookId") bookId: String): Response<Unit>

    /**
     * Batch removal goes through a POST with a body rather than a DELETE.
     */
    @POST("api/v1/shelf/batch-remove")
    suspend fun removeShelfBatch(@Body body: ShelfBatchRequestDto): Response<ShelfBatchResultDto>

    @GET("api/v1/shelf/book-ids")
    suspend fun shelfBookIds(): Response<ShelfBookIdsDto>

    // ----- booklists -----

    @GET("api/v1/me/booklists")
    suspend fun myBooklists(
        @Query("cursor") cursor: String?,
        @Query("page_size") pageSize: Int,
    ): Response<PageDto<BooklistSummaryDto>>

    @GET("api/v1/me/booklist-favorites")
    suspend fun favoriteBooklists(
        @Query("cursor") cursor: String?,
        @Query("page_size") pageSize: Int,
    ): Response<PageDto<BooklistSummaryDto>>

    @GET("api/v1/users/{publicId}/booklists")
    suspend fun userBooklists(
        @Path("publicId") publicId: String,
        @Query("cursor") cursor: String?,
        @Query("page_size") pageSize: Int,
    ): Response<PageDto<BooklistSummaryDto>>

    /** My booklists, each marked with whether it holds [bookId]. */
    @GET("api/v1/me/booklists/containing")
    suspend fun booklistsContaining(@Query("book_id") bookId: String): Response<PageDto<ContainingBooklistDto>>

    /**
     * Create and update both answer the full BooklistSummaryDto, so the caller gets the saved
     * state without another read.
     */
    @POST("api/v1/booklists")
    suspend fun createBooklist(@Body body: BooklistRequest): Response<BooklistSummaryDto>

    @GET("api/v1/booklists/{booklistId}")
    suspend fun booklist(@Path("booklistId") booklistId: String): Response<BooklistSummaryDto>

    @PATCH("api/v1/booklists/{booklistId}")
    suspend fun updateBooklist(
        @Path("booklistId") booklistId: String,
        @Body body: BooklistRequest,
    ): Response<BooklistSummaryDto>

    /**
     * Favorite and unfavorite both return the new favoriteCount.
     */
    @PUT("api/v1/booklists/{booklistId}/favorite")
    suspend fun favoriteBooklist(@Path("booklistId") booklistId: String): Response<FavoriteResultDto>

    @DELETE("api/v1/booklists/{booklistId}/favorite")
    suspend fun unfavoriteBooklist(@Path("booklistId") booklistId: String): Response<FavoriteResultDto>

    /** [BooklistVisibilityRequest.visibility] is PUBLIC or HIDDEN. */
    @POST("api/v1/booklists/{booklistId}/visibility")
    suspend fun setBooklistVisibility(
        @Path("booklistId") booklistId: String,
        @Body body: BooklistVisibilityRequest,
    ): Response<Unit>

    @GET("api/v1/booklists/{booklistId}/items")
    suspend fun booklistItems(
        @Path("booklistId") booklistId: String,
        @Query("cursor") cursor: String?,
        @Query("page_size") pageSize: Int,
    ): Response<PageDto<BooklistItemDto>>

    /**
     * AddBookResultDto.alreadyIn defaults to false when the key is absent.
     */
    @POST("api/v1/booklists/{booklistId}/items")
    suspend fun addBookToBooklist(
        @Path("booklistId") booklistId: String,
        @Body body: BooklistAddBookRequest,
    ): Response<AddBookResultDto>

    @DELETE("api/v1/booklists/{booklistId}/items/{bookId}")
    suspend fun removeBookFromBooklist(
        @Path("booklistId") booklistId: String,
        @Path("bookId") bookId: String,
    ): Response<Unit>

    @PATCH("api/v1/booklists/{booklistId}/items/{bookId}")
    suspend fun updateBooklistReason(
        @Path("booklistId") booklistId: String,
        @Path("bookId") bookId: String,
        @Body body: BooklistReasonRequest,
    ): Response<Unit>

    /**
     * The path names one booklist, and the body names targetBooklistId and the book.
     */
    @POST("api/v1/booklists/{booklistId}/move")
    suspend fun moveBooklistBook(
        @Path("booklistId") booklistId: String,
        @Body body: BooklistMoveRequest,
    ): Response<Unit>

    /**
     * Booklist comments reuse BookCommentDto, with its nested replies.
     */
    @GET("api/v1/booklists/{booklistId}/comments")
    suspend fun booklistComments(
        @Path("booklistId") booklistId: String,
        @Query("cursor") cursor: String?,
        @Query("page_size") pageSize: Int,
    ): Response<PageDto<BookCommentDto>>

    @POST("api/v1/booklists/{booklistId}/comments")
    suspend fun postBooklistComment(
        @Path("booklistId") booklistId: String,
        @Body body: BooklistCommentRequest,
    ): Response<Unit>

    @HTTP(method = "DELETE", path = "api/v1/booklists/{booklistId}/comments/{commentId}", hasBody = true)
    suspend fun deleteBooklistComment(
        @Path("booklistId") booklistId: String,
        @Path("commentId") commentId: String,
        @Body body: DeleteCommentReason,
    ): Response<Unit>
}
