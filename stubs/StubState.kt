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
        val code = (100000 + kotlin.random.Random.nextInt(900000)).toString()
        emailCodes[email.trim().lowercase()] = code
        println("[stand-in] $purpose code for $email: $code")
        return code
    }

    fun checkCode(email: String, code: String) {
        if (code.isBlank() || emailCodes[email.trim().lowercase()] != code.trim()) throw invalid("验证码错误或已过期")
        emailCodes.remove(email.trim().lowercase())
    }

    fun addPoints(u: User, delta: Int, reason: String, note: String? = null) {
        u.points += delta
        u.ledger.add(0, LedgerEntryDto(newId("g"), reason, delta, 0, u.points, today().toString(), time().toString(), note))
    }

    /** Takes [amount] points from [u], or fails with INSUFFICIENT_BALANCE. */
    fun spendPoints(u: User, amount: Int, reason: String, note: String?) {
        if (amount <= 0) throw invalid("数量必须大于 0")
        if (u.points < amount) throw ApiFail(422, "INSUFFICIENT_BALANCE", "积分余额不足")
        addPoints(u, -amount, reason, note)
    }

    fun ticketQuota(u: User): Int = 2 + u.level

    fun ticketsUsedToday(u: User): Int = if (u.ticketDay == today()) u.ticketsUsed else 0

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
    fun badgeItems(u: User): List<BadgeItemDto> = (u.grants.filter { badges[it.code]?.autoDisplay == true } +
        u.worn.mapNotNull { g -> u.grants.firstOrNull { it.grantId == g } }).distinct()
        .mapNotNull { g -> badges[g.code]?.let { BadgeItemDto(it.code, it.name) } }

    fun author(u: User) = AuthorDto(
        publicId = u.publicId,
        nickname = u.nickname,
        avatarUrl = u.avatarUrl,
        level = u.level,
        officialRoles = if (u.moderator) listOf("MODERATOR") else emptyList(),
        badges = badgeItems(u).map { it.code },
        badgeItems = badgeItems(u),
    )

    fun replyCount(p: Post) = replies.values.count { it.postId == p.id && !it.deleted }

    fun postSummary(p: Post): PostSummaryDto {
        val a = users.getValue(p.authorId)
        return PostSummaryDto(
            postId = p.id,
            communityId = p.communityId,
            title = p.title,
            authorName = a.nickname,
            authorPublicId = a.publicId,
            authorAvatarUrl = a.avatarUrl,
            authorLevel = a.level,
            contentPreview = p.content.take(80),
            images = p.images,
            replyCount = replyCount(p),
            likeCount = p.likes.size,
            tipCount = p.tips.size,
            tipAmount = p.tips.sumOf { it.amount },
            isPinned = p.pinScope != null,
            pinScope = p.pinScope,
            isEssence = p.essence,
            publishedAt = p.at.toString(),
            lastReplyAt = p.lastReplyAt.toString(),
        )
    }

    fun floorBooks(cards: List<Card>): List<FloorBookViewDto> = cards.mapNotNull { c ->
        books[c.bookId]?.let { b ->
            val r = ratingSummary(b)
            FloorBookViewDto(
                bookId = b.id, title = b.title, reason = c.reason, author = b.author, coverUrl = b.coverUrl,
                genre = b.genre, wordCount = b.wordCount, wordCountSource = b.wordCount?.let { "PLATFORM" },
                sourcePlatform = b.platform, original = b.original, classic = b.classic,
                ratingAverage = r.average, ratingCount = r.count, lowSample = r.lowSample,
            )
        }
    }

    fun replyView(r: ReplyRec, viewer: User?, childPage: Int = 3): ReplyViewDto {
        val children = if (r.parentId == null) childrenOf(r.id) else emptyList()
        return ReplyViewDto(
            replyId = r.id,
            floorNo = r.floorNo,
            author = users[r.authorId]?.let(::author),
            publishedAt = r.at.toString(),
            content = if (r.deleted) "" else r.content,
            images = if (r.deleted) emptyList() else r.images,
            books = if (r.deleted) emptyList() else floorBooks(r.books),
            likeCount = r.likes.size.toLong(),
            likedByMe = viewer != null && viewer.publicId in r.likes,
            tipAmount = postTipsOf(r).sumOf { it.amount },
            tipCount = postTipsOf(r).size,
            replyToNick = r.replyToId?.let { replies[it] }?.let { users[it.authorId]?.nickname },
            deleted = r.deleted,
            children = children.take(childPage).map { replyView(it, viewer) },
            childTotal = children.size,
        )
    }

    fun childrenOf(floorId: String) = replies.values.filter { it.parentId == floorId && !it.deleted }

    private fun postTipsOf(r: ReplyRec) = posts[r.postId]?.tips.orEmpty().filter { it.replyId == r.id }

    fun ratingSummary(b: Book) = RatingSummaryDto(
        average = b.ratings.values.takeIf { it.isNotEmpty() }?.average()?.let { Math.round(it * 10) / 10.0 },
        count = b.ratings.size,
        lowSample = b.ratings.size < 3,
    )

    fun bookDto(b: Book, viewer: User?) = BookDto(
        bookId = b.id, title = b.title, author = b.author, coverUrl = b.coverUrl, genre = b.genre,
        wordCount = b.wordCount, wordCountSource = b.wordCount?.let { "PLATFORM" }, sourcePlatform = b.platform,
        serialStatus = b.serialStatus, original = b.original, classic = b.classic, summary = b.summary,
        ratingSummary = ratingSummary(b), myRating = viewer?.let { b.ratings[it.publicId] },
    )

    fun tipItem(t: Tip) = TipItemDto(t.id, t.senderId, users[t.senderId]?.nickname, t.amount, t.reason, t.replyId, t.at.toString())

    /** A comment with the replies under it (book and booklist comments alike). */
    fun commentDto(c: Comment, viewer: User?, all: Map<String, Comment>): BookCommentDto {
        val a = users.getValue(c.authorId)
        return BookCommentDto(
            commentId = c.id,
            content = c.content,
            createdAt = c.at.toString(),
            score = c.score,
            authorPublicId = a.publicId,
            authorNickname = a.nickname,
            authorAvatarUrl = a.avatarUrl,
            authorBadges = badgeItems(a).map { it.code },
            authorBadgeItems = badgeItems(a),
            images = c.images,
            likeCount = c.likes.size,
            likedByMe = viewer != null && viewer.publicId in c.likes,
            tipAmount = c.tips.sumOf { it.amount },
            tipCount = c.tips.size,
            replyToNickname = c.replyToId?.let { all[it] }?.let { users[it.authorId]?.nickname },
            replies = if (c.parentId != null) emptyList() else all.values
                .filter { it.parentId == c.id && !it.deleted }.map { commentDto(it, viewer, all) },
        )
    }

    fun booklistSummary(l: Booklist, viewer: User?): BooklistSummaryDto {
        val o = users.getValue(l.ownerId)
        val covers = l.items.take(3).mapNotNull { books[it.bookId] }
        return BooklistSummaryDto(
            booklistId = l.id,
            title = l.title,
            description = l.description,
            itemCount = l.items.size,
            favoriteCount = l.favorites.size,
            coverUrls = covers.mapNotNull { it.coverUrl },
            coverBookIds = covers.map { it.id },
            owner = BooklistCreatorDto(o.publicId, o.nickname, o.avatarUrl, badgeItems(o)),
            favoritedByMe = viewer != null && viewer.publicId in l.favorites,
            ownedByMe = viewer?.publicId == l.ownerId,
            hidden = l.hidden,
            canModerate = viewer?.moderator == true,
        )
    }

    /** Whether [viewer] may see booklist [l]: hidden lists only to their owner and moderators. */
    fun visible(l: Booklist, viewer: User?) = !l.hidden || viewer?.publicId == l.ownerId || viewer?.moderator == true

    fun candidateView(c: Candidate, viewer: User?): CandidateViewDto {
        val b = books.getValue(c.bookId)
        return CandidateViewDto(
            candidateId = c.id, bookId = b.id, title = b.title, author = b.author, coverUrl = b.coverUrl,
            summary = b.summary, status = c.status, statusVersion = c.statusVersion,
            suggestionCount = c.suggestions.size, myChoice = viewer?.let { c.suggestions[it.publicId]?.choice },
            createdAt = c.at.toString(),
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
            val u = User(s.publicId, s.email, s.password, s.nickname, s.level, s.points, s.tickets, s.moderator, s.status, s.bio)
            s.badges.forEach { u.grants += Grant(newId("bg"), it, ago(24 * 10)) }
            u.worn = s.worn.mapNotNull { code -> u.grants.firstOrNull { it.code == code }?.grantId }
            users[u.publicId] = u
        }
        seed.books.forEach { s ->
            val b = Book(
                s.id, s.title, s.author, s.genre, s.wordCount, s.platform, s.officialUrl, s.serialStatus, s.summary, null,
                s.ingestionMode, s.addedBy, ago(24 * s.daysAgo), ago(24 * s.updatedDaysAgo), s.classic, s.original,
            )
            b.ratings.putAll(s.ratings)
            s.votes.forEach { b.votes += Vote(it.user, it.amount, ago(24 * it.daysAgo)) }
            s.comments.forEach { addSeedComment(it, b.id, null, comments) }
            s.pendingVotes?.let { votes ->
                val c = Candidate(newId("k"), b.id, b.addedAt)
                votes.forEach { (user, choice) -> c.suggestions[user] = Suggestion(choice, "", b.addedAt) }
                candidates[c.id] = c
            }
            books[b.id] = b
        }
        seed.booklists.forEach { s ->
            val l = Booklist(s.id, s.user, s.title, s.description, ago(24 * 5))
            s.books.forEach { l.items += Card(it.book, it.reason, ago(24 * 4)) }
            s.favorites.forEach { l.favorites[it] = ago(24) }
            s.comments.forEach { addSeedComment(it, l.id, null, booklistComments) }
            booklists[l.id] = l
        }
        seed.posts.forEach { s ->
            val p = Post(newId("p"), s.community, s.user, s.title, s.content, emptyList(),
                s.books.map { Card(it.book, it.reason) }, s.booklists, ago(s.hoursAgo))
            p.likes += s.likes
            p.essence = s.essence
            p.pinScope = s.pinned
            posts[p.id] = p
            s.floors.forEachIndexed { i, f ->
                val at = ago(s.hoursAgo).plus(10L * (i + 1), ChronoUnit.MINUTES)
                val floor = ReplyRec(newId("r"), p.id, i + 2, f.user, f.content, emptyList(),
                    f.books.map { Card(it.book, it.reason) }, emptyList(), null, null, at)
                floor.likes += f.likes
                replies[floor.id] = floor
                f.children.forEach { c ->
                    val child = ReplyRec(newId("r"), p.id, floor.floorNo, c.user, c.content, emptyList(), emptyList(),
                        emptyList(), floor.id, null, at.plus(5, ChronoUnit.MINUTES))
                    child.likes += c.likes
                    replies[child.id] = child
                }
                p.lastReplyAt = at
            }
        }
        seed.notifications.forEach { s ->
            notes += Note(newId("n"), s.user, s.type, s.title, s.content, ago(s.hoursAgo), s.actor, s.post)
                .also { if (s.read) it.readAt = now }
        }
        notes.sortByDescending { it.at }
    }

    private fun addSeedComment(s: SeedComment, target: String, parent: String?, into: MutableMap<String, Comment>) {
        val c = Comment(newId("c"), target, s.user, s.content, s.score, parent, null, emptyList(), ago(s.hoursAgo))
        c.likes += s.likes
        into[c.id] = c
        s.replies.forEach { addSeedComment(it, target, c.id, into) }
    }
}
