/*
 * Builds a reply-id to booklist-cards lookup for one post, falling back to an empty map on
 * failure.
 */
package com.valterix.novel.navigation

import com.valterix.novel.core.data.BooklistRepository
import com.valterix.novel.core.data.getOrNull
import com.valterix.novel.core.network.FloorBooklistCardDto

/**
 * 拉取每楼层挂载的书单，然后建 `replyId → 卡片列表` 表。
 * 缺少 `replyId` 时用空串作 key。出错或没有仓库时返回空 map。
 */
internal suspend fun loadFloorBooklistCards(
    postId: String,
    booklistRepository: BooklistRepository?,
): Map<String, List<FloorBooklistCardDto>> {
    val repository = booklistRepository ?: return emptyMap()
    // On duplicate keys associate keeps the last entry, so earlier cards under that key are
    // dropped.
    return repository.postCards(postId).getOrNull()?.associate { it.replyId.orEmpty() to it.booklists }
        ?: emptyMap()
}
