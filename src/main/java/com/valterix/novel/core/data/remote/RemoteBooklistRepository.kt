/*
 * Sends each booklist operation to its NovelApi endpoint, wrapped in ApiCall.execute when the
 * answer body is wanted or ApiCall.executeUnit when only success or failure matters. Most answers
 * reach the caller as the wire DTOs. Comments become a domain [Page], answers that wrap a list are
 * reduced to their items, and the favorite calls are reduced to a count. The repository's only
 * state is the shared api, so the calls can be made in any order.
 */
package com.valterix.novel.core.data.remote

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookComment
import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.data.map
import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.network.AddBookResultDto
import com.valterix.novel.core.network.ApiCall
import com.valterix.novel.core.network.BooklistAddBookRequest
import com.valterix.novel.core.network.BooklistItemDto
import com.valterix.novel.core.network.BooklistRankItemDto
import com.valterix.novel.core.network.BooklistCommentRequest
import com.valterix.novel.core.network.BooklistMoveRequest
import com.valterix.novel.core.network.BooklistReasonRequest
import com.valterix.novel.core.network.BooklistRequest
import com.valterix.novel.core.network.BooklistSummaryDto
import com.valterix.novel.core.network.BooklistVisibilityRequest
import com.valterix.novel.core.network.ContainingBooklistDto
import com.valterix.novel.core.network.DeleteCommentReason
import com.valterix.novel.core.network.NovelApi
import com.valterix.novel.core.network.PageDto
import com.valterix.novel.core.network.PostBooklistCardsDto

/** [BooklistRepository] over the backend; answers come back as the wire DTOs the screens read. */
class RemoteBooklistRepository(private val api: NovelApi) : BooklistRepository {

    /**
     * The current user's booklists. The cursor goes out as given, and the raw PageDto carries the
     * server's next cursor for the following call.
     */
    override suspend fun mine(cursor: String?, pageSize: Int): ApiResult<PageDto<BooklistSummaryDto>> =
        ApiCall.execute { api.myBooklists(cursor, pageSize) }

    /**
     * Booklists the current user has favorited, paged the same way as mine.
     */
    override suspend fun favorites(cursor: String?, pageSize: Int): ApiResult<PageDto<BooklistSummaryDto>> =
        ApiCall.execute { api.favoriteBooklists(cursor, pageSize) }

    /**
     * Booklists of the user with this public id, paged the same way as mine.
     */
    override suspend fun ofUser(publicId: String, cursor: String?, pageSize: Int): ApiResult<PageDto<BooklistSummaryDto>> =
        ApiCall.execute { api.userBooklists(publicId, cursor, pageSize) }

    /**
     * One booklist's summary, returned as the DTO.
     */
    override suspend fun detail(booklistId: String): ApiResult<BooklistSummaryDto> =
        ApiCall.execute { api.booklist(booklistId) }

    /**
     * The books in a booklist, one cursor page at a time, left as DTOs.
     */
    override suspend fun items(booklistId: String, cursor: String?, pageSize: Int): ApiResult<PageDto<BooklistItemDto>> =
        ApiCall.execute { api.booklistItems(booklistId, cursor, pageSize) }

    override suspend fun comments(booklistId: String, cursor: String?, pageSize: Int): ApiResult<Page<BookComment>> =
        ApiCall.execute { api.booklistComments(booklistId, cursor, pageSize) }.map { page -> page.toPage { it.toDomain() } }

    /**
     * Only the items list of the ranking answer reaches the caller. [limit] is sent as given.
     */
    override suspend fun ranking(limit: Int): ApiResult<List<BooklistRankItemDto>> =
        ApiCall.execute { api.booklistRanking(limit) }.map { it.items }

    /**
     * Create and update send the same BooklistRequest body. Update differs only by the booklist id
     * in the path.
     */
    override suspend fun create(title: String, description: String?): ApiResult<BooklistSummaryDto> =
        ApiCall.execute { api.createBooklist(BooklistRequest(title, description)) }

    override suspend fun update(booklistId: String, title: String, description: String?): ApiResult<BooklistSummaryDto> =
        ApiCall.execute { api.updateBooklist(booklistId, BooklistRequest(title, description)) }

    /**
     * Returns the favorite count from the answer, so the caller shows the server's count instead
     * of adding one itself.
     */
    override suspend fun favorite(booklistId: String): ApiResult<Int> =
        ApiCall.execute { api.favoriteBooklist(booklistId) }.map { it.favoriteCount }

    /**
     * Like favorite, returns the server's favorite count after the change.
     */
    override suspend fun unfavorite(booklistId: String): ApiResult<Int> =
        ApiCall.execute { api.unfavoriteBooklist(booklistId) }.map { it.favoriteCount }

    /**
     * The reason goes in the same body as the visibility, and executeUnit discards any answer
     * body.
     */
    override suspend fun setVisibility(booklistId: String, visibility: String, reason: String?): ApiResult<Unit> =
        ApiCall.executeUnit { api.setBooklistVisibility(booklistId, BooklistVisibilityRequest(visibility, reason)) }

    /**
     * Unlike removeBook, adding a book hands back its answer as AddBookResultDto.
     */
    override suspend fun addBook(booklistId: String, bookId: String, reason: String?): ApiResult<AddBookResultDto> =
        ApiCall.execute { api.addBookToBooklist(booklistId, BooklistAddBookRequest(bookId, reason)) }

    override suspend fun removeBook(booklistId: String, bookId: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.removeBookFromBooklist(booklistId, bookId) }

    /**
     * The reason is nullable and is sent as given in BooklistReasonRequest.
     */
    override suspend fun updateReason(booklistId: String, bookId: String, reason: String?): ApiResult<Unit> =
        ApiCall.executeUnit { api.updateBooklistReason(booklistId, bookId, BooklistReasonRequest(reason)) }

    /**
     * The source booklist goes in the path, while the target booklist and the book go in the body.
     */
    override suspend fun moveBook(fromBooklistId: String, toBooklistId: String, bookId: String): ApiResult<Unit> =
        ApiCall.executeUnit { api.moveBooklistBook(fromBooklistId, BooklistMoveRequest(toBooklistId, bookId)) }

    /**
     * Booklists that hold the given book, unwrapped from the answer's items.
     */
    override suspend fun containing(bookId: String): ApiResult<List<ContainingBooklistDto>> =
        ApiCall.execute { api.booklistsContaining(bookId) }.map { it.items }

    /**
     * The content and the optional parentId go out together in one BooklistCommentRequest.
     */
    override suspend fun postComment(booklistId: String, content: String, parentId: String?): ApiResult<Unit> =
        ApiCall.executeUnit { api.postBooklistComment(booklistId, BooklistCommentRequest(content, parentId)) }

    /**
     * The optional reason is wrapped in DeleteCommentReason and sent with the delete.
     */
    override suspend fun deleteComment(booklistId: String, commentId: String, reason: String?): ApiResult<Unit> =
        ApiCall.executeUnit { api.deleteBooklistComment(booklistId, commentId, DeleteCommentReason(reason)) }

    /**
     * Booklist cards attached to a post, unwrapped to the answer's items list.
     */
    override suspend fun postCards(postId: String): ApiResult<List<PostBooklistCardsDto>> =
        ApiCall.execute { api.postBooklistCards(postId) }.map { it.items }
}
