/*
 * Converts community post DTOs into the detail feature's display content, and adapts the
 * repositories into the feature's search and paging callbacks. toDetailContent builds the main
 * floor and maps each initial reply through toFloorContent. It also returns two loaders that call
 * CommunityRepository later, for sub-replies and for further floors. The main author's public id
 * is captured once and passed down to every reply and sub-reply mapper, which use it to mark posts
 * by the thread starter.
 */
package com.valterix.novel.navigation

import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.BookRepository
import com.valterix.novel.core.data.CommunityRepository
import com.valterix.novel.core.data.SubReplyItem
import com.valterix.novel.core.data.map
import com.valterix.novel.core.data.model.Book
import com.valterix.novel.core.data.model.LibraryQuery
import com.valterix.novel.core.data.remote.displayName
import com.valterix.novel.core.data.remote.toAuthorBadge
import com.valterix.novel.core.data.remote.toDomain
import com.valterix.novel.core.network.FloorBookViewDto
import com.valterix.novel.core.network.PostDetailViewDto
import com.valterix.novel.core.network.ReplyViewDto
import com.valterix.novel.core.ui.util.formatRelativeDay
import com.valterix.novel.feature.detail.BookSearcher
import com.valterix.novel.feature.detail.FloorBook
import com.valterix.novel.feature.detail.FloorLoadMorePage
import com.valterix.novel.feature.detail.FloorPageLoader
import com.valterix.novel.feature.detail.PostDetailContent
import com.valterix.novel.feature.detail.PostMainFloorContent
import com.valterix.novel.feature.detail.PostReplyContent
import com.valterix.novel.feature.detail.PostSubReplyContent
import com.valterix.novel.feature.detail.SubReplyLoader
import com.valterix.novel.feature.detail.SubReplyPage

/**
 * 把 BookRepository 适配为 BookSearcher：空白查询或请求失败时返回空列表。
 */
internal fun bookSearcherOf(bookRepository: BookRepository): BookSearcher = object : BookSearcher {
    // Trimming first means a whitespace-only query counts as empty and never reaches the
    // repository.
    override suspend fun search(query: String): List<Book> {
        val trimmed = query.trim()
        if (trimmed.isEmpty()) return emptyList()
        // Only one page, sized BOOK_SEARCH_LIMIT, is requested, so search returns at most that
        // many books per call.
        val result = bookRepository.queryLibrary(LibraryQuery(q = trimmed), pageSize = BOOK_SEARCH_LIMIT)
        // Any result that is not ApiResult.Success becomes an empty list, so a failed request
        // looks the same to callers as a search with no matches.
        return (result as? ApiResult.Success)?.data?.items?.map { it.book }.orEmpty()
    }
}

/**
 * 主题帖详情：映射 DTO → feature:detail 内容，回复支持子回复与楼层翻页加载。
 */
internal fun PostDetailViewDto.toDetailContent(
    communityRepository: CommunityRepository,
): PostDetailContent {
    // A missing author leaves mainAuthorId null. Each isOp check downstream then yields false, so
    // no reply is marked as the original poster.
    val mainAuthor = author
    val mainAuthorId = mainAuthor?.publicId
    val mainName = mainAuthor?.displayName() ?: "匿名用户"
    // A missing author still yields a complete main floor, with the anonymous nickname, an empty
    // public id, no roles or badges, and the label "Lv.0".
    val main = PostMainFloorContent(
        postId = postId,
        authorNick = mainName,
        authorPublicId = mainAuthorId.orEmpty(),
        authorAvatarUrl = mainAuthor?.avatarUrl,
        authorOfficialRoles = mainAuthor?.officialRoles.orEmpty(),
        authorLevelLabel = "Lv.${mainAuthor?.level ?: 0}",
        authorBadgeItems = mainAuthor?.badgeItems.orEmpty().map { it.toAuthorBadge() },
        badges = mainAuthor?.badges.orEmpty(),
        createdAt = formatRelativeDay(publishedAt),
        title = title,
        body = content,
        mentions = mentions.mapNotNull { it.toDomain() },
        images = images,
        likeCount = mainLikeCount.toInt(),
        likedByMe = mainLikedByMe,
        books = floorBooks.map { it.toFloorBook() },
        tipAmount = tipAmount,
        tipCount = tipCount,
    )
    // The index is the reply's position in this first batch (0, 1, 2, …). It is independent of the
    // server-assigned floorNo.
    val floors = replies.mapIndexed { i, reply ->
        reply.toFloorContent(index = i, mainPublicId = mainAuthorId)
    }
    // Both loaders capture postId, mainAuthorId and the repository, so they can run after this DTO
    // is discarded. A failed sub-reply fetch returns an empty page with a null cursor and failed =
    // true instead of throwing. Floor pages continue indexing from startIndex: with startIndex 20,
    // the page's floors get indexes 20, 21 and so on.
    return PostDetailContent(
        main = main,
        replyCountLabel = "$replyCount 条",
        replies = floors,
        loadMoreReplies = SubReplyLoader { parentReplyId, cursor ->
            when (val page = communityRepository.getSubReplies(parentReplyId, cursor)) {
                is ApiResult.Success -> SubReplyPage(
                    items = page.data.items.map { it.toSubReplyContent(mainAuthorId) },
                    nextCursor = page.data.nextCursor,
                )
                is ApiResult.Failure -> SubReplyPage(items = emptyList(), nextCursor = null, failed = true)
            }
        },
        floorPageLoader = FloorPageLoader { afterFloorNo, startIndex, pageSize ->
            communityRepository.getPostFloors(postId, afterFloorNo, pageSize).map { page ->
                FloorLoadMorePage(
                    floors = page.floors.mapIndexed { i, reply ->
                        reply.toFloorContent(
                            index = i + startIndex,
                            mainPublicId = mainAuthorId,
                        )
                    },
                    hasMore = page.hasMore,
                    newestFloorNo = page.newestFloorNo,
                    remainingCount = page.remainingCount,
                )
            }
        },
    )
}

/**
 * floorNo appears twice: once as display text (floor 7 becomes "#7") and once raw in floorNoValue,
 * the form that numeric callers such as floor paging work with. isOp also requires a non-null
 * mainPublicId, so two anonymous authors are never matched. Nested children go through the
 * ReplyViewDto sub-reply mapper.
 */
internal fun ReplyViewDto.toFloorContent(index: Int, mainPublicId: String?): PostReplyContent = PostReplyContent(
    replyId = replyId,
    index = index,
    floorNo = "#$floorNo",
    floorNoValue = floorNo,
    nick = author?.displayName() ?: "匿名用户",
    authorPublicId = author?.publicId.orEmpty(),
    authorAvatarUrl = author?.avatarUrl,
    level = "Lv.${author?.level ?: 0}",
    time = formatRelativeDay(publishedAt),
    body = content,
    mentions = mentions.mapNotNull { it.toDomain() },
    likeCount = likeCount.toInt(),
    isLiked = likedByMe,
    roles = author?.officialRoles.orEmpty(),
    authorBadgeItems = author?.badgeItems.orEmpty().map { it.toAuthorBadge() },
    badges = author?.badges.orEmpty(),
    isOp = mainPublicId != null && author?.publicId == mainPublicId,
    books = books.map { it.toFloorBook() },
    images = images,
    children = children.map { it.toSubReplyContent(mainPublicId) },
    childTotal = childTotal,
    deleted = deleted,
    tipAmount = tipAmount,
    tipCount = tipCount,
)

/**
 * SubReplyItem arrives already flattened, so fields pass through unchanged. A blank authorPublicId
 * is never marked as OP, and the level label stays null when the level is unknown rather than
 * showing "Lv.0".
 */
private fun SubReplyItem.toSubReplyContent(mainPublicId: String?): PostSubReplyContent = PostSubReplyContent(
    replyId = replyId,
    nick = nick,
    authorPublicId = authorPublicId,
    authorAvatarUrl = authorAvatarUrl,
    text = text,
    likeCount = likeCount,
    likedByMe = likedByMe,
    time = formatRelativeDay(publishedAt),
    replyToNick = replyToNick,
    isOp = authorPublicId.isNotBlank() && authorPublicId == mainPublicId,
    authorLevelLabel = authorLevel?.let { "Lv.$it" },
    authorOfficialRoles = authorRoles,
    authorBadges = authorBadges,
    mentions = mentions,
    deleted = deleted,
)

/**
 * This mapper builds a level label only when an author is present, and leaves it null otherwise.
 * The floor mapper instead falls back to "Lv.0". isOp is false whenever the author or either id is
 * null.
 */
private fun ReplyViewDto.toSubReplyContent(mainPublicId: String?): PostSubReplyContent = PostSubReplyContent(
    replyId = replyId,
    nick = author?.displayName() ?: "匿名用户",
    authorPublicId = author?.publicId.orEmpty(),
    authorAvatarUrl = author?.avatarUrl,
    text = content,
    likeCount = likeCount.toInt(),
    likedByMe = likedByMe,
    time = formatRelativeDay(publishedAt),
    replyToNick = replyToNick,
    isOp = author?.publicId != null && author?.publicId == mainPublicId,
    authorLevelLabel = author?.let { "Lv.${it.level}" },
    authorOfficialRoles = author?.officialRoles.orEmpty(),
    authorBadges = author?.badgeItems.orEmpty().map { it.toAuthorBadge() },
    mentions = mentions.mapNotNull { it.toDomain() },
    deleted = deleted,
)

/**
 * 楼层荐书：空白推荐理由按无理由处理。
 */
private fun FloorBookViewDto.toFloorBook(): FloorBook = FloorBook(
    bookId = bookId,
    title = title,
    reason = reason?.takeIf { it.isNotBlank() },
    author = author,
    coverUrl = coverUrl,
    genre = genre,
    wordCount = wordCount,
    wordCountSource = wordCountSource,
    sourcePlatform = sourcePlatform,
    original = original,
    classic = classic,
    ratingAverage = ratingAverage,
    ratingCount = ratingCount,
    lowSample = lowSample,
)
