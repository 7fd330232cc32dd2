/*
 * Maps a PostSummary onto the shared PostListItem row, passing its fields through unchanged except
 * for the time text and the global-pin flag.
 */
package com.valterix.novel.feature.community

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.valterix.novel.core.data.model.PostSummary
import com.valterix.novel.core.ui.components.PostListItem
import com.valterix.novel.core.ui.util.formatRelativeDay

/** One post of a list, timed by its last reply (or its publication when nobody replied). */
@Composable
fun PostRow(
    post: PostSummary,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The time uses publishedAt only when lastReplyAt is null. isGlobalPin is true only when
    // pinScope is exactly "GLOBAL"; any other value, including lowercase or null, is not a global
    // pin.
    PostListItem(
        title = post.title,
        authorName = post.authorName,
        authorPublicId = post.authorPublicId,
        replies = post.replyCount,
        timeText = formatRelativeDay(post.lastReplyAt ?: post.publishedAt),
        onClick = onClick,
        modifier = modifier,
        likes = post.likeCount,
        tipCount = post.tipCount,
        tipAmount = post.tipAmount,
        authorAvatarUrl = post.authorAvatarUrl,
        isEssence = post.isEssence,
        isPinned = post.isPinned,
        isGlobalPin = post.pinScope == "GLOBAL",
        previewText = post.contentPreview,
        images = post.images,
    )
}
