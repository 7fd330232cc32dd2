package com.valterix.novel.core.data

import com.valterix.novel.core.data.model.Page
import com.valterix.novel.core.network.AddBookResultDto
import com.valterix.novel.core.network.BooklistItemDto
import com.valterix.novel.core.network.BooklistRankItemDto
import com.valterix.novel.core.network.BooklistSummaryDto
import com.valterix.novel.core.network.ContainingBooklistDto
import com.valterix.novel.core.network.PageDto
import com.valterix.novel.core.network.PostBooklistCardsDto

/** Booklists: writing them, their books and comments, favourites, and the cards shown in posts. */
interface BooklistRepository {
    /** My own booklists. */
    suspend fun mine(cursor: String?, pageSize: Int): ApiResult<PageDto<BooklistSummaryDto>>
    /** The booklists I favourited. */
    suspend fun favorites(cursor: String?, pageSize: Int): ApiResult<PageDto<BooklistSummaryDto>>
    /** The booklists another user made. */
    suspend fun ofUser(publicId: String, cursor: String?, pageSize: Int): ApiResult<PageDto<BooklistSummaryDto>>
    /** The head of a booklist's page. */
    suspend fun detail(booklistId: String): ApiResult<BooklistSummaryDto>
    suspend fun items(booklistId: String, cursor: String?, pageSize: Int): ApiResult<PageDto<BooklistItemDto>>
    /** Top-level comments, each with its replies. */
    suspend fun comments(booklistId: String, cursor: String?, pageSize: Int): ApiResult<Page<BookComment>>
    /** The most favourited booklists. */
    suspend fun ranking(limit: Int): ApiResult<List<BooklistRankItemDto>>
    suspend fun create(title: String, description: String?): ApiResult<BooklistSummaryDto>
    suspend fun update(booklistId: String, title: String, description: String?): ApiResult<BooklistSummaryDto>
    /** Returns the new favourite count. */
    suspend fun favorite(booklistId: String): ApiResult<Int>
    /** Returns the new favourite count. */
    suspend fun unfavorite(booklistId: String): ApiResult<Int>
    /** A moderator hides ("HIDDEN") or shows again ("PUBLIC") a booklist. */
    suspend fun setVisibility(booklistId: String, visibility: String, reason: String?): ApiResult<Unit>
    suspend fun addBook(booklistId: String, bookId: String, reason: String?): ApiResult<AddBookResultDto>
    suspend fun removeBook(booklistId: String, bookId: String): ApiResult<Unit>
    suspend fun updateReason(booklistId: String, bookId: String, reason: String?): ApiResult<Unit>
    suspend fun moveBook(fromBooklistId: String, toBooklistId: String, bookId: String): ApiResult<Unit>
    /** My booklists, each marked with whether it holds [bookId]. */
    suspend fun containing(bookId: String): ApiResult<List<ContainingBooklistDto>>
    /** Posts a comment, or a reply when [parentId] is set. */
    suspend fun postComment(booklistId: String, content: String, parentId: String?): ApiResult<Unit>
    suspend fun deleteComment(booklistId: String, commentId: String, reason: String?): ApiResult<Unit>
    /** The booklist cards attached to a post's floors. */
    suspend fun postCards(postId: String): ApiResult<List<PostBooklistCardsDto>>
}
