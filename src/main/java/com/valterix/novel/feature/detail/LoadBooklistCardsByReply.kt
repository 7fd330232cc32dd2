/*
 * Fetches the booklist cards, keyed by reply, for one post and stores them in Compose state.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.MutableState
import com.valterix.novel.core.network.FloorBooklistCardDto

internal suspend fun loadBooklistCardsByReply(
    booklistCardsLoader: (suspend (String) -> Map<String, List<FloorBooklistCardDto>>)?,
    postId: String,
    booklistCardsByReply: MutableState<Map<String, List<FloorBooklistCardDto>>>,
) {
    // A null loader yields an empty map, which clears cards left from an earlier post.
    booklistCardsByReply.value = booklistCardsLoader?.invoke(postId).orEmpty()
}
