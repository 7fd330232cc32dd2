// The backend's stand-in: its state in memory, seeded from stubs/seed.json, and the app's DTOs
// built from it. Every answer of the stand-in is computed from this state.
package com.valterix.novel.stub

import com.valterix.novel.core.network.AuthorDto
import com.valterix.novel.core.network.BadgeItemDto
import com.valterix.novel.core.network.BookCommentDto
import com.valterix.novel.core.network.BookDto
import com.valterix.novel.core.network.BooklistCreatorDto
import com.valterix.novel.core.network.BooklistSummaryDto
import com.valterix.novel.core.network.CandidateViewDto
import com.valterix.novel.core.network.FloorBookViewDto
import com.valterix.novel.core.network.FormerNicknameDto
import com.valterix.novel.core.network.LedgerEntryDto
import com.valterix.novel.core.network.NovelJson
import com.valterix.novel.core.network.PostSummaryDto
import com.valterix.novel.core.network.RankItemDto
import com.valterix.novel.core.network.RatingSummaryDto
import com.valterix.novel.core.network.ReplyViewDto
import com.valterix.novel.core.network.TicketLedgerEntryDto
import com.valterix.novel.core.network.TipItemDto
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/** Days and check-ins are counted in the business time zone. */
val BUSINESS_ZONE: ZoneId = ZoneId.of("Asia/Shanghai")

class Grant(val grantId: String, val code: String, val grantedAt: Instant)

class User(
    val publicId: String,
    var email: String,
    var password: String,
    var nickname: String,
    var level: Int,
    var points: Int,
    var tickets: Int,
    val moderator: Boolean,
    var status: String,
    var bio: String?,
) {
    var avatarUrl: String? = null
    val grants = mutableListOf<Grant>()
    var worn: List<String> = emptyList()
    val formerNicknames = mutableListOf<FormerNicknameDto>()
    val blocks = mutableSetOf<String>()
    val ledger = mutableListOf<LedgerEntryDto>()
    val ticketLedger = mutableListOf<TicketLedgerEntryDto>()
    var lastCheckin: LocalDate? = null
    var ticketDay: LocalDate? = null
    var ticketsUsed = 0
    val shelf = LinkedHashMap<String, Instant>()
    var reportedVersionCode: Int? = null
}

class Tip(val id: String, val senderId: String, val amount: Int, val reason: String?, val replyId: String?, val at: Instant)

class Card(val bookId: String, var reason: String?, val addedAt: Instant = Instant.now())

class Vote(val userId: String, val amount: Int, val at: Instant)

class Book(
    val id: String,
    var title: String,
    var author: String?,
    var genre: String,
    var wordCount: Int?,
    var platform: String?,
    var officialUrl: String?,
    var serialStatus: String,
    var summary: String?,
    var coverUrl: String?,
    val ingestionMode: String,
    val addedBy: String?,
    val addedAt: Instant,
    var updatedAt: Instant,
    val classic: Boolean = false,
    val original: Boolean = false,
) {
    val ratings = LinkedHashMap<String, Int>()
    val votes = mutableListOf<Vote>()
    val bannedIn = mutableSetOf<String>()
}

/** A comment on a book or on a booklist ([targetId]); [parentId] is the top-level comment replied under. */
class Comment(
    val id: String,
    val targetId: String,
    val authorId: String,
    val content: String,
    val score: Int?,
    val parentId: String?,
    val replyToId: String?,
    val images: List<String>,
    val at: Instant,
) {
    val likes = mutableSetOf<String>()
    val tips = mutableListOf<Tip>()
    var deleted = false
}

class Post(
    val id: String,
    var communityId: String,
    val authorId: String,
    val title: String,
    val content: String,
    val images: List<String>,
    val books: List<Card>,
    val booklists: List<String>,
    val at: Instant,
) {
    var lastReplyAt: Instant = at
    val likes = mutableSetOf<String>()
    var pinScope: String? = null
    var essence = false
    var deleted = false
    val tips = mutableListOf<Tip>()
}

/** A floor of a post ([parentId] null) or a sub-reply under floor [parentId]. */
class ReplyRec(
    val id: String,
    val postId: String,
    val floorNo: Int,
    val authorId: String,
    val content: String,
    val images: List<String>,
    val books: List<Card>,
    val booklists: List<String>,
    val parentId: String?,
    val replyToId: String?,
    val at: Instant,
) {
    val likes = mutableSetOf<String>()
    var deleted = false
}

class Booklist(val id: String, val ownerId: String, var title: String, var description: String?, val at: Instant) {
    val items = mutableListOf<Card>()
    val favorites = LinkedHashMap<String, Instant>()
    var hidden = false
}

class Note(
    val id: String,
    val userId: String,
    val type: String,
    val title: String?,
    val content: String?,
    val at: Instant,
    val actorId: String? = null,
    val postId: String? = null,
    val replyId: String? = null,
    val floorNo: Int? = null,
    val bookId: String? = null,
    val commentId: String? = null,
) {
    var readAt: Instant? = null
}

class Suggestion(val choice: String, val reason: String, val at: Instant)

/** A book whose genre the community is voting on; [statusVersion] changes when it settles. */
class Candidate(val id: String, val bookId: String, val at: Instant) {
    var status = "PENDING"
    var statusVersion = 1L
    val suggestions = LinkedHashMap<String, Suggestion>()
}

class Submission(
    val id: String,
    val userId: String,
    val kind: String,
    val bookId: String?,
    val title: String,
    val author: String?,
    val coverUrl: String?,
    val platform: String?,
    val at: Instant,
) {
    var reviewStatus = "PENDING"
}

class Report(val id: String, val userId: String, val targetType: String, val targetId: String, val reasonCode: String, val detail: String?)

class Community(val id: String, val name: String, var description: String?) {
    var avatarUrl: String? = null
    var contextVersion = 1L
}

class Upload(val bytes: ByteArray, val type: String)

class Snapshot(val id: String, val period: String?, val at: Instant, val items: List<RankItemDto>)

class StubState(val seed: Seed) {
    val now: Instant = Instant.now()
    private val seq = mutableMapOf<String, Int>()

    /** A fresh id; seeded users, books and booklists carry ids of their own, which are skipped. */
    fun newId(prefix: String): String = generateSequence { prefix + seq.merge(prefix, 1, Int::plus) }
        .first { it !in users && it !in books && it !in booklists }

    val communities = LinkedHashMap<String, Community>()
    val badges = seed.badges.associateBy { it.code }
    val users = LinkedHashMap<String, User>()
    val platforms = seed.platforms
    val books = LinkedHashMap<String, Book>()
    val comments = LinkedHashMap<String, Comment>()
    val posts = LinkedHashMap<String, Post>()
    val replies = LinkedHashMap<String, ReplyRec>()
    val booklists = LinkedHashMap<String, Booklist>()
    val booklistComments = LinkedHashMap<String, Comment>()
    val notes = mutableListOf<Note>()
    val candidates = LinkedHashMap<String, Candidate>()
    val submissions = mutableListOf<Submission>()
    val reports = mutableListOf<Report>()
    val uploads = mutableMapOf<String, Upload>()
    val snapshots = mutableMapOf<String, Snapshot>()
    val cdks = seed.cdks.toMutableMap()

    /** token → publicId */
    val tokens = mutableMapOf<String, String>()

    /** e-mail → the last code sent to it */
    val emailCodes = mutableMapOf<String, String>()

    /** ticket → publicId, for changing the e-mail; reset token → publicId, for recovery */
    val emailTickets = mutableMapOf<String, String>()
    val resetTokens = mutableMapOf<String, String>()
    val idempotent = mutableMapOf<String, Answer>()

    fun today(): LocalDate = LocalDate.now(BUSINESS_ZONE)
    fun time(): Instant = Instant.now()

    fun userByEmail(email: String): User? = users.values.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    /** A user named by e-mail, public id or nickname. */
    fun userByIdentifier(identifier: String): User? = identifier.trim().let { id ->
        userByEmail(id) ?: users[id] ?: users.values.firstOrNull { it.nickname == id }
    }

    fun book(id: String): Book = books[id] ?: throw notFound("书籍")
    fun post(id: String): Post = posts[id]?.takeIf { !it.deleted } ?: throw notFound("帖子")
    fun reply(id: String): ReplyRec = replies[id]?.takeIf { !it.deleted } ?: throw notFound("回复")
    fun userOf(id: String): User = users[id] ?: throw notFound("用户")

    /** Sends (prints) a new six-digit code to [email]; the stand-in mails nothing. */
    fun issueCode(email: String, purpose: String): String {
        // The code is always six digits, from 100000 to 999999. Only the last code issued per
        // e-mail counts, and it stays valid until checkCode accepts it, since nothing here ever
        // expires it.
        val code = (100000 + kotlin.random.Random.nextInt(900000)).toString()
        emailCodes[email.trim().lowercase()] = code
        println("[stand-in] $purpose code for $email: $code")
        return code
    }

    fun checkCode(email: String, code: String) {
        if (code.isBlank() || emailCodes[email.trim().lowercase()] != code.trim()) throw invalid("验证码错误或已过期")
        emailCodes.remove(email.trim().lowercase())
    }

    fun addPoints(user: User, delta: Int, reason: String, note: String? = null) {
        user.points += delta
        user.ledger.add(0, LedgerEntryDto(newId("g"), reason, delta, 0, user.points, today().toString(), time().toString(), note))
    }

    /** Takes [amount] points from [user], or fails with INSUFFICIENT_BALANCE. */
    fun spendPoints(user: User, amount: Int, reason: String, note: String?) {
        if (amount <= 0) throw invalid("数量必须大于 0")
        if (user.points < amount) throw ApiFail(422, "INSUFFICIENT_BALANCE", "积分余额不足")
        addPoints(user, -amount, reason, note)
    }

    fun ticketQuota(user: User): Int = 2 + user.level

    fun ticketsUsedToday(user: User): Int = if (user.ticketDay == today()) user.ticketsUsed else 0

    fun notify(
        to: String,
        type: String,
        title: String,
        content: String?,
        actor: User?,
        postId: String? = null,
        replyId: String? = null,
        floorNo: Int? = null,
        bookId: String? = null,
        commentId: String? = null,
    ) {
        if (actor?.publicId == to) return
        notes.add(0, Note(newId("n"), to, type, title, content, time(), actor?.publicId, postId, replyId, floorNo, bookId, commentId))
    }

    // ----- DTOs built from state -----

    /** The owner's auto-display badges, then the ones worn by choice, each once. */
    fun badgeItems(user: User): List<BadgeItemDto> = (user.grants.filter { badges[it.code]?.autoDisplay == true } +
        user.worn.mapNotNull { grantId -> user.grants.firstOrNull { it.grantId == grantId } }).distinct()
        .mapNotNull { grant -> badges[grant.code]?.let { BadgeItemDto(it.code, it.name) } }

    fun author(user: User) = AuthorDto(
        publicId = user.publicId,
        nickname = user.nickname,
        avatarUrl = user.avatarUrl,
        level = user.level,
        officialRoles = if (user.moderator) listOf("MODERATOR") else emptyList(),
        badges = badgeItems(user).map { it.code },
        badgeItems = badgeItems(user),
    )

    fun replyCount(post: Post) = replies.values.count { it.postId == post.id && !it.deleted }

    fun postSummary(post: Post): PostSummaryDto {
        val author = users.getValue(post.authorId)
        return PostSummaryDto(
            postId = post.id,
            communityId = post.communityId,
            title = post.title,
            authorName = author.nickname,
            authorPublicId = author.publicId,
            authorAvatarUrl = author.avatarUrl,
            authorLevel = author.level,
            contentPreview = post.content.take(80),
            images = post.images,
            replyCount = replyCount(post),
            likeCount = post.likes.size,
            tipCount = post.tips.size,
            tipAmount = post.tips.sumOf { it.amount },
            isPinned = post.pinScope != null,
            pinScope = post.pinScope,
            isEssence = post.essence,
            publishedAt = post.at.toString(),
            lastReplyAt = post.lastReplyAt.toString(),
        )
    }

    fun floorBooks(cards: List<Card>): List<FloorBookViewDto> = cards.mapNotNull { card ->
        books[card.bookId]?.let { book ->
            val rating = ratingSummary(book)
            // wordCountSource is a fixed "PLATFORM" whenever a word count is known and null
            // otherwise; bookDto does the same.
            FloorBookViewDto(
                bookId = book.id, title = book.title, reason = card.reason, author = book.author, coverUrl = book.coverUrl,
                genre = book.genre, wordCount = book.wordCount, wordCountSource = book.wordCount?.let { "PLATFORM" },
                sourcePlatform = book.platform, original = book.original, classic = book.classic,
                ratingAverage = rating.average, ratingCount = rating.count, lowSample = rating.lowSample,
            )
        }
    }

    fun replyView(reply: ReplyRec, viewer: User?, childPage: Int = 3): ReplyViewDto {
        val children = if (reply.parentId == null) childrenOf(reply.id) else emptyList()
        return ReplyViewDto(
            replyId = reply.id,
            floorNo = reply.floorNo,
            author = users[reply.authorId]?.let(::author),
            publishedAt = reply.at.toString(),
            content = if (reply.deleted) "" else reply.content,
            images = if (reply.deleted) emptyList() else reply.images,
            books = if (reply.deleted) emptyList() else floorBooks(reply.books),
            likeCount = reply.likes.size.toLong(),
            likedByMe = viewer != null && viewer.publicId in reply.likes,
            tipAmount = postTipsOf(reply).sumOf { it.amount },
            tipCount = postTipsOf(reply).size,
            replyToNick = reply.replyToId?.let { replies[it] }?.let { users[it.authorId]?.nickname },
            deleted = reply.deleted,
            children = children.take(childPage).map { replyView(it, viewer) },
            childTotal = children.size,
        )
    }

    fun childrenOf(floorId: String) = replies.values.filter { it.parentId == floorId && !it.deleted }

    private fun postTipsOf(reply: ReplyRec) = posts[reply.postId]?.tips.orEmpty().filter { it.replyId == reply.id }

    /**
     * The average is rounded to one decimal: ratings 4, 5 and 5 give 4.666… → 47 / 10.0 = 4.7.
     * With fewer than three ratings the summary is flagged as a low sample. With none, the average
     * is null.
     */
    fun ratingSummary(book: Book) = RatingSummaryDto(
        average = book.ratings.values.takeIf { it.isNotEmpty() }?.average()?.let { Math.round(it * 10) / 10.0 },
        count = book.ratings.size,
        lowSample = book.ratings.size < 3,
    )

    fun bookDto(book: Book, viewer: User?) = BookDto(
        bookId = book.id, title = book.title, author = book.author, coverUrl = book.coverUrl, genre = book.genre,
        wordCount = book.wordCount, wordCountSource = book.wordCount?.let { "PLATFORM" }, sourcePlatform = book.platform,
        serialStatus = book.serialStatus, original = book.original, classic = book.classic, summary = book.summary,
        ratingSummary = ratingSummary(book), myRating = viewer?.let { book.ratings[it.publicId] },
    )

    fun tipItem(tip: Tip) = TipItemDto(tip.id, tip.senderId, users[tip.senderId]?.nickname, tip.amount, tip.reason, tip.replyId, tip.at.toString())

    /** A comment with the replies under it (book and booklist comments alike). */
    fun commentDto(comment: Comment, viewer: User?, all: Map<String, Comment>): BookCommentDto {
        val author = users.getValue(comment.authorId)
        return BookCommentDto(
            commentId = comment.id,
            content = comment.content,
            createdAt = comment.at.toString(),
            score = comment.score,
            authorPublicId = author.publicId,
            authorNickname = author.nickname,
            authorAvatarUrl = author.avatarUrl,
            authorBadges = badgeItems(author).map { it.code },
            authorBadgeItems = badgeItems(author),
            images = comment.images,
            likeCount = comment.likes.size,
            likedByMe = viewer != null && viewer.publicId in comment.likes,
            tipAmount = comment.tips.sumOf { it.amount },
            tipCount = comment.tips.size,
            replyToNickname = comment.replyToId?.let { all[it] }?.let { users[it.authorId]?.nickname },
            replies = if (comment.parentId != null) emptyList() else all.values
                .filter { it.parentId == comment.id && !it.deleted }.map { commentDto(it, viewer, all) },
        )
    }

    fun booklistSummary(booklist: Booklist, viewer: User?): BooklistSummaryDto {
        val owner = users.getValue(booklist.ownerId)
        val covers = booklist.items.take(3).mapNotNull { books[it.bookId] }
        return BooklistSummaryDto(
            booklistId = booklist.id,
            title = booklist.title,
            description = booklist.description,
            itemCount = booklist.items.size,
            favoriteCount = booklist.favorites.size,
            coverUrls = covers.mapNotNull { it.coverUrl },
            coverBookIds = covers.map { it.id },
            owner = BooklistCreatorDto(owner.publicId, owner.nickname, owner.avatarUrl, badgeItems(owner)),
            favoritedByMe = viewer != null && viewer.publicId in booklist.favorites,
            ownedByMe = viewer?.publicId == booklist.ownerId,
            hidden = booklist.hidden,
            canModerate = viewer?.moderator == true,
        )
    }

    /** Whether [viewer] may see [booklist]: hidden lists only to their owner and moderators. */
    fun visible(booklist: Booklist, viewer: User?) = !booklist.hidden || viewer?.publicId == booklist.ownerId || viewer?.moderator == true

    fun candidateView(candidate: Candidate, viewer: User?): CandidateViewDto {
        val book = books.getValue(candidate.bookId)
        return CandidateViewDto(
            candidateId = candidate.id, bookId = book.id, title = book.title, author = book.author, coverUrl = book.coverUrl,
            summary = book.summary, status = candidate.status, statusVersion = candidate.statusVersion,
            suggestionCount = candidate.suggestions.size, myChoice = viewer?.let { candidate.suggestions[it.publicId]?.choice },
            createdAt = candidate.at.toString(),
        )
    }

    companion object {
        /** Agreeing votes that settle a candidate's genre. */
        const val SETTLE_VOTES = 3

        fun load(json: String): StubState = StubState(NovelJson.decodeFromString(Seed.serializer(), json)).apply { fill() }
    }

    private fun ago(hours: Long): Instant = now.minus(hours, ChronoUnit.HOURS)

    private fun fill() {
        seed.communities.forEach { communities[it.id] = Community(it.id, it.name, it.description) }
        seed.users.forEach { s ->
            val user = User(s.publicId, s.email, s.password, s.nickname, s.level, s.points, s.tickets, s.moderator, s.status, s.bio)
            s.badges.forEach { user.grants += Grant(newId("bg"), it, ago(24 * 10)) }
            user.worn = s.worn.mapNotNull { code -> user.grants.firstOrNull { it.code == code }?.grantId }
            users[user.publicId] = user
        }
        seed.books.forEach { s ->
            val book = Book(
                s.id, s.title, s.author, s.genre, s.wordCount, s.platform, s.officialUrl, s.serialStatus, s.summary, null,
                s.ingestionMode, s.addedBy, ago(24 * s.daysAgo), ago(24 * s.updatedDaysAgo), s.classic, s.original,
            )
            book.ratings.putAll(s.ratings)
            s.votes.forEach { book.votes += Vote(it.user, it.amount, ago(24 * it.daysAgo)) }
            s.comments.forEach { addSeedComment(it, book.id, null, comments) }
            s.pendingVotes?.let { votes ->
                val candidate = Candidate(newId("k"), book.id, book.addedAt)
                votes.forEach { (user, choice) -> candidate.suggestions[user] = Suggestion(choice, "", book.addedAt) }
                candidates[candidate.id] = candidate
            }
            books[book.id] = book
        }
        seed.booklists.forEach { s ->
            val booklist = Booklist(s.id, s.user, s.title, s.description, ago(24 * 5))
            s.books.forEach { booklist.items += Card(it.book, it.reason, ago(24 * 4)) }
            s.favorites.forEach { booklist.favorites[it] = ago(24) }
            s.comments.forEach { addSeedComment(it, booklist.id, null, booklistComments) }
            booklists[booklist.id] = booklist
        }
        seed.posts.forEach { s ->
            val post = Post(newId("p"), s.community, s.user, s.title, s.content, emptyList(),
                s.books.map { Card(it.book, it.reason) }, s.booklists, ago(s.hoursAgo))
            post.likes += s.likes
            post.essence = s.essence
            post.pinScope = s.pinned
            posts[post.id] = post
            s.floors.forEachIndexed { i, f ->
                val at = ago(s.hoursAgo).plus(10L * (i + 1), ChronoUnit.MINUTES)
                val floor = ReplyRec(newId("r"), post.id, i + 2, f.user, f.content, emptyList(),
                    f.books.map { Card(it.book, it.reason) }, emptyList(), null, null, at)
                floor.likes += f.likes
                replies[floor.id] = floor
                f.children.forEach { c ->
                    val child = ReplyRec(newId("r"), post.id, floor.floorNo, c.user, c.content, emptyList(), emptyList(),
                        emptyList(), floor.id, null, at.plus(5, ChronoUnit.MINUTES))
                    child.likes += c.likes
                    replies[child.id] = child
                }
                post.lastReplyAt = at
            }
        }
        seed.notifications.forEach { s ->
            notes += Note(newId("n"), s.user, s.type, s.title, s.content, ago(s.hoursAgo), s.actor, s.post)
                .also { if (s.read) it.readAt = now }
        }
        notes.sortByDescending { it.at }
    }

    private fun addSeedComment(s: SeedComment, target: String, parent: String?, into: MutableMap<String, Comment>) {
        val comment = Comment(newId("c"), target, s.user, s.content, s.score, parent, null, emptyList(), ago(s.hoursAgo))
        comment.likes += s.likes
        into[comment.id] = comment
        s.replies.forEach { addSeedComment(it, target, comment.id, into) }
    }
}
