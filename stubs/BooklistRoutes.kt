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
    val user = activeUser()
    return booklist(id).also { if (it.ownerId != user.publicId) throw forbidden("只能修改自己的书单") }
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
        val user = user()
        summaries(state.booklists.values.filter { it.ownerId == user.publicId }.sortedByDescending { it.at })
    }
    get("api/v1/me/booklist-favorites") {
        val user = user()
        summaries(state.booklists.values.filter { user.publicId in it.favorites && state.visible(it, user) }
            .sortedByDescending { it.favorites.getValue(user.publicId) })
    }
    get("api/v1/users/{publicId}/booklists") {
        val owner = state.userOf(p("publicId"))
        summaries(state.booklists.values.filter { it.ownerId == owner.publicId && state.visible(it, viewer) }.sortedByDescending { it.at })
    }
    get("api/v1/me/booklists/containing") {
        val user = user()
        val bookId = q("book_id") ?: throw invalid("缺少 book_id")
        ok(PageDto(state.booklists.values.filter { it.ownerId == user.publicId }.sortedByDescending { it.at }
            .map { booklist -> ContainingBooklistDto(booklist.id, booklist.title, booklist.items.any { it.bookId == bookId }) }))
    }
    post("api/v1/booklists") {
        val user = activeUser()
        val req = body<BooklistRequest>().checked()
        val booklist = Booklist(state.newId("l"), user.publicId, req.title.trim(), req.description, state.time())
        state.booklists[booklist.id] = booklist
        ok(state.booklistSummary(booklist, user))
    }
    get("api/v1/booklists/{booklistId}") { ok(state.booklistSummary(booklist(p("booklistId")), viewer)) }
    patch("api/v1/booklists/{booklistId}") {
        val booklist = ownBooklist(p("booklistId"))
        val req = body<BooklistRequest>().checked()
        booklist.title = req.title.trim()
        booklist.description = req.description
        ok(state.booklistSummary(booklist, viewer))
    }
    for (method in listOf("PUT", "DELETE")) on(method, "api/v1/booklists/{booklistId}/favorite") {
        val user = activeUser()
        val booklist = booklist(p("booklistId"))
        if (method == "PUT") booklist.favorites.putIfAbsent(user.publicId, state.time()) else booklist.favorites.remove(user.publicId)
        ok(FavoriteResultDto(booklist.favorites.size))
    }
    // Only moderators hide or show booklists.
    post("api/v1/booklists/{booklistId}/visibility") {
        val moderator = moderator()
        val booklist = state.booklists[p("booklistId")] ?: throw notFound("书单")
        val req = body<BooklistVisibilityRequest>()
        booklist.hidden = when (req.visibility) {
            "HIDDEN" -> true
            "PUBLIC" -> false
            else -> throw invalid("可见性无效")
        }
        state.notify(booklist.ownerId, "SYSTEM", if (booklist.hidden) "你的书单「${booklist.title}」已被隐藏" else "你的书单「${booklist.title}」已恢复公开", req.reason, moderator)
        EMPTY
    }
    get("api/v1/booklists/{booklistId}/items") {
        val booklist = booklist(p("booklistId"))
        val (items, next) = pageOf(booklist.items.toList(), q("cursor"), qInt("page_size", 20))
        ok(PageDto(items.mapNotNull { card ->
            state.books[card.bookId]?.let { BooklistItemDto(it.id, it.title, it.author, it.coverUrl, it.genre, card.reason, card.addedAt.toString()) }
        }, next))
    }
    post("api/v1/booklists/{booklistId}/items") {
        val booklist = ownBooklist(p("booklistId"))
        val req = body<BooklistAddBookRequest>()
        val book = state.book(req.bookId)
        if (booklist.items.any { it.bookId == book.id }) return@post ok(AddBookResultDto(alreadyIn = true))
        booklist.items += Card(book.id, req.reason?.takeIf { it.isNotBlank() }, state.time())
        ok(AddBookResultDto(alreadyIn = false))
    }
    delete("api/v1/booklists/{booklistId}/items/{bookId}") {
        val booklist = ownBooklist(p("booklistId"))
        if (!booklist.items.removeAll { it.bookId == p("bookId") }) throw notFound("书单中的书")
        EMPTY
    }
    patch("api/v1/booklists/{booklistId}/items/{bookId}") {
        val booklist = ownBooklist(p("booklistId"))
        val item = booklist.items.firstOrNull { it.bookId == p("bookId") } ?: throw notFound("书单中的书")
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
        val booklist = booklist(p("booklistId"))
        val list = state.booklistComments.values.filter { it.targetId == booklist.id && it.parentId == null && !it.deleted }
            .sortedByDescending { it.at }
        val (items, next) = pageOf(list, q("cursor"), qInt("page_size", 20))
        ok(PageDto(items.map { state.commentDto(it, viewer, state.booklistComments) }, next))
    }
    post("api/v1/booklists/{booklistId}/comments") {
        val user = activeUser()
        val booklist = booklist(p("booklistId"))
        val req = body<BooklistCommentRequest>()
        if (req.content.isBlank()) throw invalid("评论内容不能为空")
        val parent = req.parentId?.let { id -> state.booklistComments[id]?.takeIf { it.targetId == booklist.id && !it.deleted } ?: throw notFound("评论") }
        val top = parent?.let { it.parentId ?: it.id }
        val comment = Comment(state.newId("c"), booklist.id, user.publicId, req.content.trim(), null, top, parent?.id?.takeIf { it != top },
            emptyList(), state.time())
        state.booklistComments[comment.id] = comment
        state.notify(parent?.authorId ?: booklist.ownerId, "REPLY", "${user.nickname} 评论了书单「${booklist.title}」", comment.content, user, commentId = comment.id)
        EMPTY
    }
    // The author, the booklist's owner and moderators may delete a comment.
    on("DELETE", "api/v1/booklists/{booklistId}/comments/{commentId}") {
        val user = activeUser()
        val booklist = booklist(p("booklistId"))
        val comment = state.booklistComments[p("commentId")]?.takeIf { it.targetId == booklist.id && !it.deleted } ?: throw notFound("评论")
        if (comment.authorId != user.publicId && booklist.ownerId != user.publicId && !user.moderator) throw forbidden("只能删除自己的评论")
        comment.deleted = true
        EMPTY
    }
}
