// The backend's stand-in: books, their comments, ratings and votes; submissions; the library
// search; link preview and ingest; genre classification; the shelf; rankings.
package com.valterix.novel.stub

import com.valterix.novel.core.data.model.SuggestionChoice
import com.valterix.novel.core.data.remote.toWire
import com.valterix.novel.core.network.BookCommentPageDto
import com.valterix.novel.core.network.BookSubmissionRequest
import com.valterix.novel.core.network.BooklistRankItemDto
import com.valterix.novel.core.network.ClassificationContextDto
import com.valterix.novel.core.network.ClassificationOpinionDto
import com.valterix.novel.core.network.ClassificationReportRequest
import com.valterix.novel.core.network.ClassificationSuggestionDto
import com.valterix.novel.core.network.ClassificationSuggestionRequest
import com.valterix.novel.core.network.CommentLikeResultDto
import com.valterix.novel.core.network.CommentTipRequest
import com.valterix.novel.core.network.CountDto
import com.valterix.novel.core.network.CreateCommentRequest
import com.valterix.novel.core.network.DeleteCommentReason
import com.valterix.novel.core.network.GenreCountsDto
import com.valterix.novel.core.network.LibraryItemDto
import com.valterix.novel.core.network.LikeCommentRequest
import com.valterix.novel.core.network.LinkDuplicateDto
import com.valterix.novel.core.network.LinkIngestRequest
import com.valterix.novel.core.network.LinkIngestResultDto
import com.valterix.novel.core.network.LinkPreviewDto
import com.valterix.novel.core.network.LinkPreviewRequest
import com.valterix.novel.core.network.OkDto
import com.valterix.novel.core.network.PageDto
import com.valterix.novel.core.network.PutRatingRequest
import com.valterix.novel.core.network.RankItemDto
import com.valterix.novel.core.network.RankingSnapshotDto
import com.valterix.novel.core.network.RatingResultDto
import com.valterix.novel.core.network.ReadTargetDto
import com.valterix.novel.core.network.ShelfBatchRequestDto
import com.valterix.novel.core.network.ShelfBatchResultDto
import com.valterix.novel.core.network.ShelfBookIdsDto
import com.valterix.novel.core.network.ShelfItemDto
import com.valterix.novel.core.network.SubmissionResultDto
import com.valterix.novel.core.network.TicketLedgerEntryDto
import com.valterix.novel.core.network.TipPageDto
import com.valterix.novel.core.network.VoteRequest
import com.valterix.novel.core.network.VoteResultDto
import java.net.URI
import java.time.Instant
import java.time.temporal.ChronoUnit

private val GENRES = setOf("BIAN_BAI", "BIAN_JIA", "BIAN_DAN", "PURE_BAI", "OTHER")
private const val POST_RANKING_PAGE = 20

/** The comment [id] of book [bookId]. */
private fun StubState.comment(bookId: String, id: String): Comment =
    comments[id]?.takeIf { it.targetId == bookId && !it.deleted } ?: throw notFound("评论")

/** Moves [amount] points from [from] to [to] as a tip. */
fun StubState.payTip(from: User, to: String, amount: Int, reason: String?, replyId: String?, what: String): Tip {
    if (from.publicId == to) throw invalid("不能打赏自己")
    spendPoints(from, amount, "TIP_OUT", what)
    addPoints(userOf(to), amount, "TIP_IN", what)
    notify(to, "TIP", "${from.nickname} 打赏了你 $amount 积分", reason, from)
    return Tip(newId("t"), from.publicId, amount, reason, replyId, time())
}

/** A genre wire value (books' genres and classification choices alike); anything else is refused. */
private fun genreOf(value: String): String = value.takeIf { it in GENRES } ?: throw invalid("分类无效")

/** The first URL in a shared text, with the platform it belongs to. */
private fun StubState.parseLink(text: String): Triple<String, SeedPlatform, String?> {
    val url = Regex("https?://\\S+").find(text)?.value?.trimEnd('。', '，', ')', '）') ?: throw invalid("没有找到链接")
    val uri = runCatching { URI(url) }.getOrNull() ?: throw invalid("链接格式不正确")
    val platform = platforms.firstOrNull { uri.host.orEmpty().endsWith(it.host) }
        ?: throw ApiFail(422, "PLATFORM_NOT_SUPPORTED", "该平台暂不支持自动抓取，请手动填写")
    if (!Regex(platform.bookPath).matches(uri.path.orEmpty())) throw ApiFail(422, "NOT_A_BOOK_PAGE", "该链接不是书籍页面")
    val title = Regex("《([^》]+)》").find(text)?.groupValues?.get(1)
    return Triple("https://${uri.host}${uri.path}", platform, title)
}

private fun StubState.settleIfAgreed(candidate: Candidate): Boolean {
    val (choice, count) = candidate.suggestions.values.groupingBy { it.choice }.eachCount().maxByOrNull { it.value } ?: return false
    if (count < StubState.SETTLE_VOTES) return false
    candidate.status = "SETTLED"
    candidate.statusVersion++
    books.getValue(candidate.bookId).genre = choice
    return true
}

private fun Call.library(list: List<Book>, sizeParam: String): Answer {
    val (items, next) = pageOf(list, q("cursor"), qInt(sizeParam, 20))
    return ok(PageDto(items.map { LibraryItemDto(state.bookDto(it, viewer), it.addedAt.toString()) }, next))
}

fun Router.bookRoutes() {
    get("api/v1/books/{bookId}") { ok(state.bookDto(state.book(p("bookId")), viewer)) }
    get("api/v1/books/{bookId}/read-target") {
        val book = state.book(p("bookId"))
        val url = book.officialUrl ?: throw notFound("阅读地址")
        ok(ReadTargetDto("WEB", url, url, state.platforms.firstOrNull { it.code == book.platform }?.name))
    }
    get("api/v1/books/{bookId}/comments/top") {
        val book = state.book(p("bookId"))
        val top = state.comments.values.filter { it.targetId == book.id && it.parentId == null && !it.deleted }
            .sortedWith(compareByDescending<Comment> { it.likes.size }.thenByDescending { it.at })
        ok(top.take(qInt("limit", 3)).map { state.commentDto(it, viewer, state.comments) })
    }
    get("api/v1/books/{bookId}/comments") {
        val book = state.book(p("bookId"))
        val list = state.comments.values.filter { it.targetId == book.id && it.parentId == null && !it.deleted }
            .sortedByDescending { it.at }
        val (items, next) = pageOf(list, q("cursor"), qInt("page_size", 20))
        ok(BookCommentPageDto(items.map { state.commentDto(it, viewer, state.comments) }, next, viewer?.moderator == true))
    }
    // A top-level comment with a score also rates the book.
    post("api/v1/books/{bookId}/comments") {
        val user = activeUser()
        val book = state.book(p("bookId"))
        val req = body<CreateCommentRequest>()
        if (req.content.isBlank() && req.images.isEmpty()) throw invalid("评论内容不能为空")
        val parent = req.parentCommentId?.let { state.comment(book.id, it) }
        val top = parent?.let { it.parentId ?: it.id }
        if (req.score != null && parent == null) {
            if (req.score !in 0..10) throw invalid("评分须为 0–10 分")
            book.ratings[user.publicId] = req.score!!
        }
        val comment = Comment(state.newId("c"), book.id, user.publicId, req.content.trim(), req.score.takeIf { parent == null },
            top, parent?.id?.takeIf { it != top }, req.images, state.time())
        state.comments[comment.id] = comment
        parent?.let { state.notify(it.authorId, "REPLY", "${user.nickname} 回复了你的书评", comment.content, user, bookId = book.id, commentId = comment.id) }
        EMPTY
    }
    on("DELETE", "api/v1/books/{bookId}/comments/{commentId}") {
        val user = activeUser()
        val comment = state.comment(p("bookId"), p("commentId"))
        if (comment.authorId != user.publicId && !user.moderator) throw forbidden("只能删除自己的评论")
        comment.deleted = true
        if (comment.authorId != user.publicId) {
            state.notify(comment.authorId, "SYSTEM", "你的书评已被删除", body<DeleteCommentReason>().reason, null, bookId = comment.targetId)
        }
        ok(OkDto())
    }
    put("api/v1/books/{bookId}/comments/{commentId}/like") {
        val user = activeUser()
        val comment = state.comment(p("bookId"), p("commentId"))
        val liked = body<LikeCommentRequest>().liked
        if (liked && comment.likes.add(user.publicId)) {
            state.notify(comment.authorId, "LIKE", "${user.nickname} 赞了你的书评", comment.content.take(40), user, bookId = comment.targetId, commentId = comment.id)
        }
        if (!liked) comment.likes -= user.publicId
        ok(CommentLikeResultDto(comment.likes.size, liked))
    }
    post("api/v1/books/{bookId}/comments/{commentId}/tips") {
        val user = activeUser()
        val comment = state.comment(p("bookId"), p("commentId"))
        val req = body<CommentTipRequest>()
        once("comment-tip|${header("Idempotency-Key") ?: req.requestKey}") {
            comment.tips += state.payTip(user, comment.authorId, req.amount, req.reason, null, "打赏书评")
            EMPTY
        }
    }
    get("api/v1/books/{bookId}/comments/{commentId}/tips") {
        val comment = state.comment(p("bookId"), p("commentId"))
        val (items, next) = pageOf(comment.tips.sortedByDescending { it.at }, q("offset"), qInt("page_size", 20))
        ok(TipPageDto(comment.tips.sumOf { it.amount }, items.map(state::tipItem), next))
    }
    put("api/v1/books/{bookId}/rating") {
        val user = activeUser()
        val book = state.book(p("bookId"))
        val score = body<PutRatingRequest>().score
        if (score !in 0..10) throw invalid("评分须为 0–10 分")
        book.ratings[user.publicId] = score
        ok(RatingResultDto(score))
    }
    delete("api/v1/books/{bookId}/rating") {
        val user = activeUser()
        state.book(p("bookId")).ratings -= user.publicId
        EMPTY
    }
    // Votes spend vote tickets; more than the balance fails with INSUFFICIENT_BALANCE.
    post("api/v1/books/{bookId}/votes") {
        val user = activeUser()
        val book = state.book(p("bookId"))
        val amount = body<VoteRequest>().amount
        once("vote|${header("Idempotency-Key")}") {
            if (amount <= 0) throw invalid("票数必须大于 0")
            if (amount > user.tickets) throw ApiFail(422, "INSUFFICIENT_BALANCE", "月票不足")
            user.tickets -= amount
            user.ticketsUsed = state.ticketsUsedToday(user) + amount
            user.ticketDay = state.today()
            book.votes += Vote(user.publicId, amount, state.time())
            user.ticketLedger.add(0, TicketLedgerEntryDto(state.time().toString(), "投票《${book.title}》", -amount, "TICKET_VOTE"))
            ok(VoteResultDto(user.tickets))
        }
    }
    post("api/v1/book-submissions") {
        val user = activeUser()
        val req = body<BookSubmissionRequest>()
        once("submission|${req.idempotencyKey}") {
            if (req.title.isBlank()) throw invalid("请填写书名")
            genreOf(req.genre)
            if (state.books.values.any { it.title == req.title.trim() && it.author == req.author?.trim() }) {
                throw ApiFail(409, "BOOK_DUPLICATE", "这本书已经在书库中了")
            }
            val submission = Submission(state.newId("s"), user.publicId, "MANUAL_ADD", null, req.title.trim(), req.author, req.coverUrl, req.sourcePlatform, state.time())
            state.submissions += submission
            ok(SubmissionResultDto(submission.id))
        }
    }
    post("api/v1/books/{bookId}/corrections") {
        val user = activeUser()
        val book = state.book(p("bookId"))
        val req = body<BookSubmissionRequest>()
        once("submission|${req.idempotencyKey}") {
            genreOf(req.genre)
            val submission = Submission(state.newId("s"), user.publicId, "EDIT", book.id, req.title, req.author, req.coverUrl, req.sourcePlatform, state.time())
            state.submissions += submission
            ok(SubmissionResultDto(submission.id))
        }
    }

    get("api/v1/library") {
        val text = q("q")?.trim()?.lowercase()
        val field = q("search_field") ?: "BOTH"
        val genres = qs("genres").toSet()
        val platforms = qs("platforms").toSet()
        val range = q("word_range")?.split('_')
        val since = q("updated_within_days")?.toLongOrNull()?.let { Instant.now().minus(it, ChronoUnit.DAYS) }
        val list = state.books.values.filter { book ->
            (text == null || (field != "AUTHOR" && text in book.title.lowercase()) ||
                (field != "TITLE" && text in book.author.orEmpty().lowercase())) &&
                (genres.isEmpty() || book.genre in genres) &&
                (q("ingestion_mode") == null || book.ingestionMode == q("ingestion_mode")) &&
                (q("serial_status") == null || book.serialStatus == q("serial_status")) &&
                (platforms.isEmpty() || book.platform in platforms) &&
                (since == null || book.updatedAt >= since) &&
                (range == null || (book.wordCount != null &&
                    book.wordCount!! >= (range[0].toIntOrNull() ?: 0) &&
                    book.wordCount!! < (range.getOrNull(1)?.toIntOrNull() ?: Int.MAX_VALUE)))
        }
        val key: Comparator<Book> = when (q("sort") ?: "UPDATED") {
            "UPDATED" -> compareBy { it.updatedAt }
            "ADDED" -> compareBy { it.addedAt }
            "RATING" -> compareBy { state.ratingSummary(it).average ?: -1.0 }
            "WORD_COUNT" -> compareBy { it.wordCount ?: -1 }
            else -> throw invalid("排序方式无效")
        }
        val sorted = list.sortedWith(if (q("dir") == "ASC") key.thenBy { it.id } else key.reversed().thenBy { it.id })
        library(sorted, "size")
    }
    get("api/v1/library/genre-counts") {
        ok(GenreCountsDto(state.books.values.groupingBy { it.genre }.eachCount().mapValues { it.value.toLong() }))
    }
    get("api/v1/library/recent-additions") {
        library(state.books.values.filter { it.ingestionMode == "MANUAL" }.sortedByDescending { it.addedAt }, "page_size")
    }
    post("api/v1/library/link-preview") {
        user()
        val (url, platform, title) = state.parseLink(body<LinkPreviewRequest>().text)
        val existing = state.books.values.firstOrNull { it.officialUrl == url }
        val candidate = existing?.let { book -> state.candidates.values.firstOrNull { it.bookId == book.id && it.status == "PENDING" } }
        ok(LinkPreviewDto(
            platform = platform.code, platformName = platform.name, officialUrl = url,
            title = existing?.title ?: title, author = existing?.author, summary = existing?.summary,
            wordCount = existing?.wordCount?.toLong(), wordCountSource = existing?.wordCount?.let { "PLATFORM" },
            // A link was read (parseLink fails without one), so the answer is at the link's level.
            sourceLevel = "URL",
            confidence = if (existing != null || title != null) 0.9 else 0.3,
            warnings = if (existing == null && title == null) listOf("未能从链接识别书名，请手动填写") else emptyList(),
            duplicate = LinkDuplicateDto(existing != null, existing?.id, candidate?.id),
        ))
    }
    // Ingest files the book under the chosen genre, settled: no genre vote is opened.
    post("api/v1/library/link-ingest") {
        val user = activeUser()
        val req = body<LinkIngestRequest>()
        once("ingest|${req.requestKey}") {
            val (url, platform, title) = state.parseLink(req.text)
            if (state.books.values.any { it.officialUrl == url }) throw ApiFail(409, "BOOK_DUPLICATE", "这本书已经在书库中了")
            val genre = genreOf(req.choice)
            val now = state.time()
            val book = Book(state.newId("b"), title ?: "未命名作品", null, genre, null, platform.code, url, "ONGOING", null, null,
                "MANUAL", user.publicId, now, now)
            state.books[book.id] = book
            // The caller's manual add of this book, listed in their submissions.
            state.submissions += Submission(state.newId("s"), user.publicId, "MANUAL_ADD", book.id, book.title, null, null, platform.code, now)
            ok(LinkIngestResultDto(null, book.id, candidateCreated = false, settled = true, settledNow = true, status = "SETTLED"))
        }
    }

    get("api/v1/books/{bookId}/classification") {
        val book = state.book(p("bookId"))
        val candidate = state.candidates.values.firstOrNull { it.bookId == book.id && it.status == "PENDING" }
        ok(ClassificationContextDto(classified = candidate == null, candidate = candidate?.let { state.candidateView(it, viewer) }))
    }
    // A report reopens a settled book's genre: it opens a vote (or joins the open one) with the reporter's choice,
    // which the app sends as the SuggestionChoice's name.
    post("api/v1/books/{bookId}/classification/reports") {
        val user = activeUser()
        val book = state.book(p("bookId"))
        val req = body<ClassificationReportRequest>()
        val choice = SuggestionChoice.entries.firstOrNull { it.name == req.choice }?.toWire() ?: throw invalid("分类无效")
        val candidate = state.candidates.values.firstOrNull { it.bookId == book.id && it.status == "PENDING" }
            ?: Candidate(state.newId("k"), book.id, state.time()).also { state.candidates[it.id] = it }
        candidate.suggestions[user.publicId] = Suggestion(choice, req.reason, state.time())
        EMPTY
    }
    get("api/v1/classification/pending-count") {
        ok(CountDto(state.candidates.values.count { it.status == "PENDING" }))
    }
    get("api/v1/classification/candidates") {
        val list = state.candidates.values.filter { it.status == "PENDING" }.sortedByDescending { it.at }
        val (items, next) = pageOf(list, q("cursor"), qInt("page_size", 20))
        ok(PageDto(items.map { state.candidateView(it, viewer) }, next))
    }
    get("api/v1/classification/candidates/{candidateId}") {
        ok(state.candidateView(state.candidates[p("candidateId")] ?: throw notFound("待分类书籍"), viewer))
    }
    // The vote names the statusVersion it was cast on; a settled or changed candidate refuses it.
    post("api/v1/classification/candidates/{candidateId}/suggestions") {
        val user = activeUser()
        val candidate = state.candidates[p("candidateId")] ?: throw notFound("待分类书籍")
        val req = body<ClassificationSuggestionRequest>()
        once("suggestion|${header("Idempotency-Key")}") {
            if (candidate.status != "PENDING" || req.groupId != candidate.statusVersion) {
                throw ApiFail(409, "CONFLICT_VERSION", "分类状态已变化，请刷新后重试")
            }
            genreOf(req.decision)
            candidate.suggestions[user.publicId] = Suggestion(req.decision, req.reason, state.time())
            state.settleIfAgreed(candidate)
            ok(state.candidateView(candidate, user))
        }
    }
    delete("api/v1/classification/candidates/{candidateId}/suggestions/mine") {
        val user = activeUser()
        val candidate = state.candidates[p("candidateId")] ?: throw notFound("待分类书籍")
        if (candidate.status != "PENDING") throw ApiFail(409, "CONFLICT_VERSION", "分类已结束")
        candidate.suggestions.remove(user.publicId) ?: throw invalid("你还没有参与这本书的分类")
        ok(state.candidateView(candidate, user))
    }
    // Opinions are shown to those who have voted on the candidate themselves.
    get("api/v1/classification/candidates/{candidateId}/opinions") {
        val user = user()
        val candidate = state.candidates[p("candidateId")] ?: throw notFound("待分类书籍")
        if (user.publicId !in candidate.suggestions && !user.moderator) throw forbidden("参与分类后才能查看他人意见")
        ok(PageDto(candidate.suggestions.map { (id, suggestion) ->
            ClassificationOpinionDto(id, state.users[id]?.nickname, suggestion.choice, suggestion.reason, suggestion.at.toString())
        }))
    }
    get("api/v1/classification/suggestions/mine") {
        val user = user()
        val list = state.candidates.values.filter { user.publicId in it.suggestions }.sortedByDescending { it.suggestions.getValue(user.publicId).at }
        val (items, next) = pageOf(list, q("cursor"), qInt("page_size", 20))
        ok(PageDto(items.map { candidate ->
            val suggestion = candidate.suggestions.getValue(user.publicId)
            ClassificationSuggestionDto(candidate.id, candidate.bookId, state.books[candidate.bookId]?.title.orEmpty(), suggestion.choice, suggestion.reason, candidate.status, suggestion.at.toString())
        }, next))
    }

    get("api/v1/shelf") {
        val user = user()
        val list = user.shelf.entries.reversed().mapNotNull { (id, at) -> state.books[id]?.let { it to at } }
        val (items, next) = pageOf(list, q("cursor"), qInt("page_size", 20))
        ok(PageDto(items.map { (book, at) -> ShelfItemDto(book.id, book.title, book.author, book.coverUrl, book.genre, at.toString()) }, next))
    }
    put("api/v1/shelf/{bookId}") {
        val user = user()
        val book = state.book(p("bookId"))
        if (book.id !in user.shelf) user.shelf[book.id] = state.time()
        EMPTY
    }
    delete("api/v1/shelf/{bookId}") {
        user().shelf.remove(p("bookId"))
        EMPTY
    }
    post("api/v1/shelf/batch-remove") {
        val user = user()
        ok(ShelfBatchResultDto(body<ShelfBatchRequestDto>().bookIds.distinct().count { user.shelf.remove(it) != null }))
    }
    get("api/v1/shelf/book-ids") { ok(ShelfBookIdsDto(user().shelf.keys.toList())) }

    // Rankings are frozen in snapshots, so later pages of one ranking rank the same data.
    get("api/v1/rankings/books") {
        val period = q("period") ?: "WEEK"
        val genre = q("genre")
        val snap = q("snapshot_id")?.let { state.snapshots[it] } ?: run {
            val since = when (period) {
                "WEEK" -> Instant.now().minus(7, ChronoUnit.DAYS)
                "MONTH" -> Instant.now().minus(30, ChronoUnit.DAYS)
                "TOTAL" -> Instant.EPOCH
                else -> throw invalid("榜单周期无效")
            }
            val scored = state.books.values.filter { genre == null || it.genre == genre }
                .map { book -> book to book.votes.filter { it.at >= since }.sumOf { it.amount } }
                .filter { it.second > 0 }
                .sortedWith(compareByDescending<Pair<Book, Int>> { it.second }.thenBy { it.first.id })
            state.snapshot(period, scored.mapIndexed { i, (book, score) -> RankItemDto(book.id, i + 1, score.toDouble(), book.title) })
        }
        val (items, next) = pageOf(snap.items, q("cursor"), qInt("size", 100))
        ok(RankingSnapshotDto(snap.id, snap.period, snap.at.toString(), items, next))
    }
    get("api/v1/rankings/posts") {
        val snap = q("snapshot_id")?.let { state.snapshots[it] } ?: run {
            val scored = state.posts.values.filter { !it.deleted }
                .map { post -> post to post.likes.size + 2 * state.replyCount(post) + post.tips.sumOf { it.amount } }
                .sortedWith(compareByDescending<Pair<Post, Int>> { it.second }.thenByDescending { it.first.at })
            state.snapshot(null, scored.mapIndexed { i, (post, score) -> RankItemDto(post.id, i + 1, score.toDouble(), post.title, post.communityId) })
        }
        val (items, next) = pageOf(snap.items, q("cursor"), POST_RANKING_PAGE)
        ok(RankingSnapshotDto(snap.id, snap.period, snap.at.toString(), items, next))
    }
    get("api/v1/rankings/booklists") {
        val list = state.booklists.values.filter { !it.hidden }
            .sortedWith(compareByDescending<Booklist> { it.favorites.size }.thenBy { it.id })
        ok(PageDto(list.take(qInt("limit", 20)).map { booklist ->
            val summary = state.booklistSummary(booklist, viewer)
            BooklistRankItemDto(booklist.id, booklist.title, booklist.description, summary.itemCount, summary.favoriteCount, summary.coverUrls, summary.coverBookIds,
                summary.owner.publicId, summary.owner.nickname, summary.owner.avatarUrl, summary.owner.badges)
        }))
    }
}

private fun StubState.snapshot(period: String?, items: List<RankItemDto>): Snapshot =
    Snapshot(newId("snap"), period, time(), items).also { snapshots[it.id] = it }
