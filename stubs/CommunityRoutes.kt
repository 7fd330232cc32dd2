// The backend's stand-in: communities, posts, floors and sub-replies, likes, tips, reports,
// moderation and notifications.
package com.valterix.novel.stub

import com.valterix.novel.core.network.BatchFailureDto
import com.valterix.novel.core.network.BatchModerationRequest
import com.valterix.novel.core.network.BatchModerationResultDto
import com.valterix.novel.core.network.BookBanRequest
import com.valterix.novel.core.network.BookCardRequestDto
import com.valterix.novel.core.network.CommunityDto
import com.valterix.novel.core.network.CommunityHomeDto
import com.valterix.novel.core.network.CommunityProfileRequest
import com.valterix.novel.core.network.CreatePostRequest
import com.valterix.novel.core.network.CreatePostResultDto
import com.valterix.novel.core.network.CreateReplyRequest
import com.valterix.novel.core.network.CreateReplyResultDto
import com.valterix.novel.core.network.DevCodeDto
import com.valterix.novel.core.network.EssenceRequest
import com.valterix.novel.core.network.FloorBooklistCardDto
import com.valterix.novel.core.network.FloorPageDto
import com.valterix.novel.core.network.LikeResultDto
import com.valterix.novel.core.network.MarkReadRequest
import com.valterix.novel.core.network.ModerationCodeRequest
import com.valterix.novel.core.network.MoveRequest
import com.valterix.novel.core.network.MyModerationDto
import com.valterix.novel.core.network.NotificationDto
import com.valterix.novel.core.network.PageDto
import com.valterix.novel.core.network.PinRequest
import com.valterix.novel.core.network.PostBooklistCardsDto
import com.valterix.novel.core.network.PostDetailViewDto
import com.valterix.novel.core.network.ReasonOnlyRequest
import com.valterix.novel.core.network.ReplyVisibilityRequest
import com.valterix.novel.core.network.ReportRequest
import com.valterix.novel.core.network.ReportResultDto
import com.valterix.novel.core.network.TipPageDto
import com.valterix.novel.core.network.TipPreviewDto
import com.valterix.novel.core.network.TipRequest
import com.valterix.novel.core.network.TipResultDto
import com.valterix.novel.core.network.UnreadCountDto
import com.valterix.novel.core.network.UploadResultDto
import com.valterix.novel.core.network.VersionedPageDto
import com.valterix.novel.core.ui.components.BATCH_CODE_MIN_SELECTION

/** Points a tipper must keep after a tip. */
private const val MIN_RETAIN = 0

private fun StubState.community(id: String): Community = communities[id] ?: throw notFound("版块")

/** Pinned posts of [community]: its own and the site-wide ones. */
private fun StubState.pinned(community: Community) = posts.values
    .filter { !it.deleted && (it.pinScope == "GLOBAL" || (it.pinScope != null && it.communityId == community.id)) }
    .sortedWith(compareByDescending<Post> { it.pinScope == "GLOBAL" }.thenByDescending { it.at })

private fun StubState.cards(bookCards: List<BookCardRequestDto>, bookIds: List<String>, communityId: String): List<Card> {
    val cards = bookCards.map { Card(it.bookId, it.reason) } + bookIds.filter { id -> bookCards.none { it.bookId == id } }.map { Card(it, null) }
    cards.forEach { card ->
        val book = book(card.bookId)
        if (communityId in book.bannedIn) throw ApiFail(422, "BOOK_BANNED", "《${book.title}》已被本版块禁止推荐")
    }
    return cards
}

private fun StubState.checkBooklists(ids: List<String>): List<String> =
    ids.onEach { if (booklists[it] == null) throw notFound("书单") }

/** Applies one moderation [action] to [post] by [moderator]; [target] is the community a MOVE goes to. */
private fun StubState.moderate(post: Post, action: String, moderator: User, reason: String, target: String? = null) {
    val postCommunity = community(post.communityId)
    when (action) {
        "DELETE" -> post.deleted = true
        "ESSENCE" -> post.essence = true
        "UNESSENCE" -> post.essence = false
        "MOVE" -> post.communityId = community(target ?: throw invalid("请选择目标版块")).id
        else -> throw invalid("未知的操作")
    }
    if (post.pinScope != null) postCommunity.contextVersion++
    val label = mapOf("DELETE" to "删除", "ESSENCE" to "设为精华", "UNESSENCE" to "取消精华", "MOVE" to "移动")[action]
    notify(post.authorId, "SYSTEM", "你的帖子「${post.title}」已被$label", reason, moderator, postId = post.id)
}

fun Router.communityRoutes() {
    get("api/v1/communities") {
        ok(PageDto(state.communities.values.map { community ->
            CommunityDto(community.id, community.name, community.description, community.avatarUrl, state.posts.values.count { it.communityId == community.id && !it.deleted }.toLong())
        }))
    }
    get("api/v1/communities/{communityId}/home") {
        val community = state.community(p("communityId"))
        val dto = CommunityDto(community.id, community.name, community.description, community.avatarUrl, state.posts.values.count { it.communityId == community.id && !it.deleted }.toLong())
        ok(CommunityHomeDto(dto, community.contextVersion, state.pinned(community).map(state::postSummary)))
    }
    // LATEST leaves out the pinned posts the home already shows; blocked authors are left out for the caller.
    get("api/v1/communities/{communityId}/posts") {
        val community = state.community(p("communityId"))
        val keyword = q("keyword")?.trim()?.lowercase()
        val filter = (q("filter") ?: "LATEST").uppercase()
        val pinnedIds = state.pinned(community).map { it.id }.toSet()
        var list = state.posts.values.filter { post ->
            post.communityId == community.id && !post.deleted && viewer?.blocks?.contains(post.authorId) != true &&
                (keyword == null || keyword in post.title.lowercase() || keyword in post.content.lowercase())
        }
        list = when (filter) {
            "LATEST" -> list.filter { it.id !in pinnedIds }.sortedByDescending { it.at }
            "HOT" -> list.sortedWith(compareByDescending<Post> { it.likes.size + 2 * state.replyCount(it) + it.tips.size }.thenByDescending { it.at })
            "ESSENCE" -> list.filter { it.essence }.sortedByDescending { it.at }
            else -> throw invalid("筛选方式无效")
        }
        val (items, next) = pageOf(list, q("cursor"), qInt("page_size", 20))
        ok(VersionedPageDto(items.map(state::postSummary), next, community.contextVersion))
    }
    post("api/v1/posts") {
        val user = activeUser()
        val req = body<CreatePostRequest>()
        val community = state.community(req.communityId)
        if (req.title.isBlank()) throw invalid("请填写标题")
        if (req.content.isBlank() && req.images.isEmpty()) throw invalid("请填写正文")
        val post = Post(state.newId("p"), community.id, user.publicId, req.title.trim(), req.content, req.images,
            state.cards(req.bookCards, req.bookIds, community.id), state.checkBooklists(req.booklists.map { it.booklistId }), state.time())
        state.posts[post.id] = post
        ok(CreatePostResultDto(post.id))
    }
    get("api/v1/posts/{postId}") { ok(state.postSummary(state.post(p("postId")))) }
    delete("api/v1/posts/{postId}") {
        val user = activeUser()
        val post = state.post(p("postId"))
        if (post.authorId != user.publicId && !user.moderator) throw forbidden("只能删除自己的帖子")
        post.deleted = true
        EMPTY
    }
    get("api/v1/posts/{postId}/detail") {
        val post = state.post(p("postId"))
        val author = state.users.getValue(post.authorId)
        val floors = state.replies.values.filter { it.postId == post.id && it.parentId == null }.sortedBy { it.floorNo }
        ok(PostDetailViewDto(
            postId = post.id, title = post.title, content = post.content, author = state.author(author),
            publishedAt = post.at.toString(), images = post.images, floorBooks = state.floorBooks(post.books),
            mainLikeCount = post.likes.size.toLong(), mainLikedByMe = viewer?.publicId in post.likes,
            tipAmount = post.tips.filter { it.replyId == null }.sumOf { it.amount },
            tipCount = post.tips.count { it.replyId == null },
            replyCount = state.replyCount(post),
            replies = floors.take(qInt("reply_page_size", 50)).map { state.replyView(it, viewer) },
        ))
    }
    get("api/v1/posts/{postId}/floors") {
        val post = state.post(p("postId"))
        val floors = state.replies.values.filter { it.postId == post.id && it.parentId == null }.sortedBy { it.floorNo }
        val after = floors.filter { it.floorNo > qInt("after_floor_no", 0) }
        val page = after.take(qInt("page_size", 20))
        ok(FloorPageDto(page.map { state.replyView(it, viewer) }, after.size > page.size, floors.maxOfOrNull { it.floorNo } ?: 0,
            after.size - page.size))
    }
    // No parent makes a new floor; a parent (floor or sub-reply) makes a sub-reply under its floor.
    post("api/v1/posts/{postId}/replies") {
        val user = activeUser()
        val post = state.post(p("postId"))
        val req = body<CreateReplyRequest>()
        once("reply|${header("Idempotency-Key")}") {
            if (req.content.isBlank() && req.images.isEmpty() && req.bookCards.isEmpty()) throw invalid("回复内容不能为空")
            val parent = req.parentReplyId?.let { state.reply(it) }?.also { if (it.postId != post.id) throw notFound("楼层") }
            val floor = parent?.let { it.parentId?.let(state::reply) ?: it }
            val replyTo = req.replyToReplyId?.let { state.reply(it) }
            val floorNo = floor?.floorNo ?: ((state.replies.values.filter { it.postId == post.id }.maxOfOrNull { it.floorNo } ?: 1) + 1)
            val reply = ReplyRec(state.newId("r"), post.id, floorNo, user.publicId, req.content, req.images,
                state.cards(req.bookCards, req.bookIds, post.communityId), state.checkBooklists(req.booklists.map { it.booklistId }),
                floor?.id, replyTo?.id, state.time())
            state.replies[reply.id] = reply
            post.lastReplyAt = reply.at
            val to = replyTo?.authorId ?: floor?.authorId ?: post.authorId
            state.notify(to, "REPLY", "${user.nickname} 回复了你", reply.content.take(80), user, post.id, reply.id, reply.floorNo)
            ok(CreateReplyResultDto(reply.id))
        }
    }
    get("api/v1/replies/{replyId}/children") {
        val floor = state.reply(p("replyId"))
        val (items, next) = pageOf(state.childrenOf(floor.id).sortedBy { it.at }, q("cursor"), qInt("page_size", 10))
        ok(PageDto(items.map { state.replyView(it, viewer) }, next))
    }
    delete("api/v1/replies/{replyId}") {
        val user = activeUser()
        val reply = state.reply(p("replyId"))
        if (reply.authorId != user.publicId && !user.moderator) throw forbidden("只能删除自己的回复")
        reply.deleted = true
        EMPTY
    }
    for (method in listOf("PUT", "DELETE")) on(method, "api/v1/posts/{postId}/likes/{targetType}/{targetId}") {
        val user = activeUser()
        val post = state.post(p("postId"))
        val (likes, owner) = when (p("targetType")) {
            "POST" -> post.likes to post.authorId
            "FLOOR" -> state.reply(p("targetId")).also { if (it.postId != post.id) throw notFound("楼层") }.let { it.likes to it.authorId }
            else -> throw invalid("点赞对象无效")
        }
        if (method == "PUT" && likes.add(user.publicId)) {
            state.notify(owner, "LIKE", "${user.nickname} 赞了你", post.title, user, post.id, p("targetId").takeIf { p("targetType") == "FLOOR" })
        }
        if (method == "DELETE") likes -= user.publicId
        ok(LikeResultDto(user.publicId in likes, likes.size))
    }
    post("api/v1/posts/{postId}/tips/preview") {
        val user = activeUser()
        val post = state.post(p("postId"))
        val req = body<TipRequest>()
        val receiver = req.replyId?.let { state.reply(it).authorId } ?: post.authorId
        val reason = when {
            receiver == user.publicId -> "不能打赏自己"
            req.amount <= 0 -> "数量必须大于 0"
            user.points - req.amount < MIN_RETAIN -> "积分余额不足"
            else -> null
        }
        ok(TipPreviewDto(reason == null, reason, user.points, user.points - req.amount, MIN_RETAIN))
    }
    post("api/v1/posts/{postId}/tips") {
        val user = activeUser()
        val post = state.post(p("postId"))
        val req = body<TipRequest>()
        once("tip|${header("Idempotency-Key")}") {
            val receiver = req.replyId?.let { state.reply(it).authorId } ?: post.authorId
            val tip = state.payTip(user, receiver, req.amount, req.reason, req.replyId, "打赏帖子「${post.title}」")
            post.tips += tip
            ok(TipResultDto(tip.id, user.points))
        }
    }
    get("api/v1/posts/{postId}/tips") {
        val post = state.post(p("postId"))
        val tips = post.tips.filter { it.replyId == q("reply_id") }.sortedByDescending { it.at }
        val (items, next) = pageOf(tips, q("cursor"), qInt("page_size", 20))
        ok(TipPageDto(tips.sumOf { it.amount }, items.map(state::tipItem), next))
    }
    get("api/v1/posts/{postId}/booklist-cards") {
        val post = state.post(p("postId"))
        val floors = listOf<Pair<String?, List<String>>>(null to post.booklists) +
            state.replies.values.filter { it.postId == post.id && !it.deleted }.map { it.id to it.booklists }
        ok(PageDto(floors.filter { it.second.isNotEmpty() }.map { (replyId, ids) ->
            PostBooklistCardsDto(replyId, ids.mapNotNull { state.booklists[it] }.filter { state.visible(it, viewer) }.map { booklist ->
                val summary = state.booklistSummary(booklist, viewer)
                FloorBooklistCardDto(booklist.id, booklist.title, booklist.description, summary.itemCount, summary.favoriteCount, summary.coverUrls, summary.owner.nickname)
            })
        }))
    }
    post("api/v1/images") {
        user()
        ok(UploadResultDto(storeUpload(this)))
    }
    post("api/v1/reports") {
        val user = user()
        val req = body<ReportRequest>()
        once("report|${header("Idempotency-Key")}") {
            when (req.targetType) {
                "POST" -> state.post(req.targetId)
                "REPLY", "FLOOR" -> state.reply(req.targetId)
                "USER" -> state.userOf(req.targetId)
                "COMMENT" -> state.comments[req.targetId] ?: state.booklistComments[req.targetId] ?: throw notFound("评论")
                "BOOKLIST" -> state.booklists[req.targetId] ?: throw notFound("书单")
                else -> throw invalid("举报对象无效")
            }
            if (req.reasonCode.isBlank()) throw invalid("请选择举报原因")
            val report = Report(state.newId("rp"), user.publicId, req.targetType, req.targetId, req.reasonCode, req.detail)
            state.reports += report
            ok(ReportResultDto(report.id))
        }
    }

    get("api/v1/communities/{communityId}/moderation/me") {
        val user = user()
        val community = state.community(p("communityId"))
        ok(MyModerationDto(community.id, if (user.moderator) "MODERATOR" else null, user.moderator, user.moderator))
    }
    patch("api/v1/communities/{communityId}/profile") {
        moderator()
        val community = state.community(p("communityId"))
        val req = body<CommunityProfileRequest>()
        req.avatarUrl?.let { community.avatarUrl = it }
        req.description?.let { community.description = it }
        EMPTY
    }
    post("api/v1/communities/{communityId}/book-bans") {
        moderator()
        val community = state.community(p("communityId"))
        val req = body<BookBanRequest>()
        if (req.reason.isBlank()) throw invalid("请填写理由")
        state.book(req.bookId).bannedIn += community.id
        EMPTY
    }
    post("api/v1/moderation/email-code") {
        val moderator = moderator()
        if (!body<ModerationCodeRequest>().email.equals(moderator.email, ignoreCase = true)) throw invalid("请使用账号绑定的邮箱")
        ok(DevCodeDto(state.issueCode(moderator.email, "moderation")))
    }
    // A batch of BATCH_CODE_MIN_SELECTION posts or more needs the moderation e-mail code, as the app
    // asks for it; each post succeeds or fails on its own.
    post("api/v1/moderation/posts/batch") {
        val moderator = moderator()
        val req = body<BatchModerationRequest>()
        if (req.reason.isBlank()) throw invalid("请填写理由")
        if (req.postIds.size >= BATCH_CODE_MIN_SELECTION) state.checkCode(moderator.email, req.emailCode)
        val failed = mutableListOf<BatchFailureDto>()
        val done = req.postIds.filter { id ->
            try {
                state.moderate(state.post(id), req.action, moderator, req.reason, req.targetCommunityId)
                true
            } catch (e: ApiFail) {
                failed += BatchFailureDto(id, e.message)
                false
            }
        }
        ok(BatchModerationResultDto(done, failed))
    }
    post("api/v1/moderation/posts/{postId}/delete") {
        state.moderate(state.post(p("postId")), "DELETE", moderator(), body<ReasonOnlyRequest>().reason)
        EMPTY
    }
    post("api/v1/moderation/posts/{postId}/pin") {
        moderator()
        val post = state.post(p("postId"))
        val req = body<PinRequest>()
        post.pinScope = if (req.pinned) (if (req.scope == "GLOBAL") "GLOBAL" else "COMMUNITY") else null
        state.communities.values.forEach { it.contextVersion++ }
        EMPTY
    }
    post("api/v1/moderation/posts/{postId}/essence") {
        val req = body<EssenceRequest>()
        state.moderate(state.post(p("postId")), if (req.essence) "ESSENCE" else "UNESSENCE", moderator(), req.reason)
        EMPTY
    }
    post("api/v1/moderation/posts/{postId}/move") {
        val req = body<MoveRequest>()
        state.moderate(state.post(p("postId")), "MOVE", moderator(), req.reason, req.targetCommunityId)
        EMPTY
    }
    post("api/v1/moderation/replies/{replyId}/visibility") {
        moderator()
        val reply = state.replies[p("replyId")] ?: throw notFound("回复")
        reply.deleted = when (body<ReplyVisibilityRequest>().visibility) {
            "DELETED", "HIDDEN" -> true
            "VISIBLE", "PUBLIC" -> false
            else -> throw invalid("可见性无效")
        }
        EMPTY
    }

    get("api/v1/notifications") {
        val user = user()
        val (items, next) = pageOf(state.notes.filter { it.userId == user.publicId }, q("cursor"), qInt("limit", 20))
        ok(PageDto(items.map { note ->
            val actor = note.actorId?.let { state.users[it] }
            NotificationDto(note.id, note.type, note.title, note.content, note.at.toString(), note.readAt?.toString(), actor?.publicId,
                actor?.nickname, actor?.avatarUrl, note.postId, note.replyId, note.floorNo, note.bookId, note.commentId)
        }, next))
    }
    get("api/v1/notifications/unread-count") {
        val user = user()
        ok(UnreadCountDto(state.notes.count { it.userId == user.publicId && it.readAt == null }))
    }
    post("api/v1/notifications/read") {
        val user = user()
        val ids = body<MarkReadRequest>().ids.toSet()
        state.notes.filter { it.userId == user.publicId && it.id in ids && it.readAt == null }.forEach { it.readAt = state.time() }
        EMPTY
    }
    post("api/v1/notifications/read-all") {
        val user = user()
        state.notes.filter { it.userId == user.publicId && it.readAt == null }.forEach { it.readAt = state.time() }
        EMPTY
    }
}
