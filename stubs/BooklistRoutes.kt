// The backend's stand-in: booklists, their books, favorites, visibility and comments.
package com.valterix.novel.stub

import com.valterix.novel.core.network.AddBookResultDto
import com.valterix.novel.core.network.BooklistAddBookRequest
import com.valterix.novel.core.network.BooklistCommentRequest
import com.valterix.novel.core.network.BooklistItemDto
import com.valterix.novel.core.network.BooklistMoveRequest
import com.valterix.novel.core.network.BooklistReasonRequest
import com.valterix.novel.core.network.BooklistRequest
import com.valterix.novel.core.network.BooklistVisibilityRequest
import com.valterix.novel.core.network.ContainingBooklistDto
import com.valterix.novel.core.network.FavoriteResultDto
import com.valterix.novel.core.network.PageDto

/** Booklist [id] as [viewer] may see it. */
private fun Call.booklist(id: String): Booklist =
    state.booklists[id]?.takeIf { state.visible(it, viewer) } ?: throw notFound("书单")

/** Booklist [id], which the caller must own. */
private fun Call.ownBooklist(id: String): Booklist {
    val u = activeUser()
    return booklist(id).also { if (it.ownerId != u.publicId) throw forbidden("只能修改自己的书单") }
}

private fun Call.summaries(list: List<Booklist>): Answer {
    val (items, next) = pageOf(list, q("cursor"), qInt("page_size", 20))
    return ok(PageDto(items.map { state.booklistSummary(it, viewer) }, next))
}

private fun BooklistRequest.checked(): BooklistRequest {
    if (title.isBlank() || title.length > 40) throw invalid("书单标题须为 1–40 个字")
    return this
}

fun Router.booklistRoutes() {
    get("api/v1/me/booklists") {
        val u = user()
        summaries(state.booklists.values.filter { it.ownerId == u.publicId }.sortedByDescending { it.at })
    }
    get("api/v1/me/booklist-favorites") {
        val u = user()
        summaries(state.booklists.values.filter { u.publicId in it.favorites && state.visible(it, u) }
            .sortedByDescending { it.favorites.getValue(u.publicId) })
    }
    get("api/v1/users/{publicId}/booklists") {
        val owner = state.userOf(p("publicId"))
        summaries(state.booklists.values.filter { it.ownerId == owner.publicId && state.visible(it, viewer) }.sortedByDescending { it.at })
    }
    get("api/v1/me/booklists/containing") {
        val u = user()
        val bookId = q("book_id") ?: throw invalid("缺少 book_id")
        ok(PageDto(state.booklists.values.filter { it.ownerId == u.publicId }.sortedByDescending { it.at }
            .map { l -> ContainingBooklistDto(l.id, l.title, l.items.any { it.bookId == bookId }) }))
    }
    post("api/v1/booklists") {
        val u = activeUser()
        val req = body<BooklistRequest>().checked()
        val l = Booklist(state.newId("l"), u.publicId, req.title.trim(), req.description, state.time())
        state.booklists[l.id] = l
        ok(state.booklistSummary(l, u))
    }
    get("api/v1/booklists/{booklistId}") { ok(state.booklistSummary(booklist(p("booklistId")), viewer)) }
    patch("api/v1/booklists/{booklistId}") {
        val l = ownBooklist(p("booklistId"))
        val req = body<BooklistRequest>().checked()
        l.title = req.title.trim()
        l.description = req.description
        ok(state.booklistSummary(l, viewer))
    }
    for (method in listOf("PUT", "DELETE")) on(method, "api/v1/booklists/{booklistId}/favorite") {
        val u = activeUser()
        val l = booklist(p("booklistId"))
        if (method == "PUT") l.favorites.putIfAbsent(u.publicId, state.time()) else l.favorites.remove(u.publicId)
        ok(FavoriteResultDto(l.favorites.size))
    }
    // Only moderators hide or show booklists.
    post("api/v1/booklists/{booklistId}/visibility") {
        val u = moderator()
        val l = state.booklists[p("booklistId")] ?: throw notFound("书单")
        val req = body<BooklistVisibilityRequest>()
        l.hidden = when (req.visibility) {
            "HIDDEN" -> true
            "PUBLIC" -> false
            else -> throw invalid("可见性无效")
        }
        state.notify(l.ownerId, "SYSTEM", if (l.hidden) "你的书单「${l.title}」已被隐藏" else "你的书单「${l.title}」已恢复公开", req.reason, u)
        EMPTY
    }
    get("api/v1/booklists/{booklistId}/items") {
        val l = booklist(p("booklistId"))
        val (items, next) = pageOf(l.items.toList(), q("cursor"), qInt("page_size", 20))
        ok(PageDto(items.mapNotNull { c ->
            state.books[c.bookId]?.let { BooklistItemDto(it.id, it.title, it.author, it.coverUrl, it.genre, c.reason, c.addedAt.toString()) }
        }, next))
    }
    post("api/v1/booklists/{booklistId}/items") {
        val l = ownBooklist(p("booklistId"))
        val req = body<BooklistAddBookRequest>()
        val b = state.book(req.bookId)
        if (l.items.any { it.bookId == b.id }) return@post ok(AddBookResultDto(alreadyIn = true))
        l.items += Card(b.id, req.reason?.takeIf { it.isNotBlank() }, state.time())
        ok(AddBookResultDto(alreadyIn = false))
    }
    delete("api/v1/booklists/{booklistId}/items/{bookId}") {
        val l = ownBooklist(p("booklistId"))
        if (!l.items.removeAll { it.bookId == p("bookId") }) throw notFound("书单中的书")
        EMPTY
    }
    patch("api/v1/booklists/{booklistId}/items/{bookId}") {
        val l = ownBooklist(p("booklistId"))
        val item = l.items.firstOrNull { it.bookId == p("bookId") } ?: throw notFound("书单中的书")
        item.reason = body<BooklistReasonRequest>().reason?.takeIf { it.isNotBlank() }
        EMPTY
    }
    // Moves a book, with its reason, from this booklist to another of the caller's.
    post("api/v1/booklists/{booklistId}/move") {
        val from = ownBooklist(p("booklistId"))
        val req = body<BooklistMoveRequest>()
        val to = ownBooklist(req.targetBooklistId)
        if (from.id == to.id) throw invalid("请选择另一个书单")
        val item = from.items.firstOrNull { it.bookId == req.bookId } ?: throw notFound("书单中的书")
        from.items.remove(item)
        if (to.items.none { it.bookId == item.bookId }) to.items += item
        EMPTY
    }
    get("api/v1/booklists/{booklistId}/comments") {
        val l = booklist(p("booklistId"))
        val list = state.booklistComments.values.filter { it.targetId == l.id && it.parentId == null && !it.deleted }
            .sortedByDescending { it.at }
        val (items, next) = pageOf(list, q("cursor"), qInt("page_size", 20))
        ok(PageDto(items.map { state.commentDto(it, viewer, state.booklistComments) }, next))
    }
    post("api/v1/booklists/{booklistId}/comments") {
        val u = activeUser()
        val l = booklist(p("booklistId"))
        val req = body<BooklistCommentRequest>()
        if (req.content.isBlank()) throw invalid("评论内容不能为空")
        val parent = req.parentId?.let { id -> state.booklistComments[id]?.takeIf { it.targetId == l.id && !it.deleted } ?: throw notFound("评论") }
        val top = parent?.let { it.parentId ?: it.id }
        val c = Comment(state.newId("c"), l.id, u.publicId, req.content.trim(), null, top, parent?.id?.takeIf { it != top },
            emptyList(), state.time())
        state.booklistComments[c.id] = c
        state.notify(parent?.authorId ?: l.ownerId, "REPLY", "${u.nickname} 评论了书单「${l.title}」", c.content, u, commentId = c.id)
        EMPTY
    }
    // The author, the booklist's owner and moderators may delete a comment.
    on("DELETE", "api/v1/booklists/{booklistId}/comments/{commentId}") {
        val u = activeUser()
        val l = booklist(p("booklistId"))
        val c = state.booklistComments[p("commentId")]?.takeIf { it.targetId == l.id && !it.deleted } ?: throw notFound("评论")
        if (c.authorId != u.publicId && l.ownerId != u.publicId && !u.moderator) throw forbidden("只能删除自己的评论")
        c.deleted = true
        EMPTY
    }
}
