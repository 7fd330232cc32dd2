package com.valterix.novel.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

import com.valterix.novel.core.data.model.PostSummary
import com.valterix.novel.core.ui.components.PostListItem
import com.valterix.novel.core.ui.util.formatRelativeDay

import kotlin.jvm.functions.Function4

internal class PostsTabItemContent(
private val posts: List<PostSummary>,
private val onOpenPost: (String, String?, Int?) -> Unit
): Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        p1: LazyItemScope,
        index: Int,
        p3: Composer,
        p4: Int
    ) {
        with(p1) {
  // The index must lie within posts, or the lookup throws.
  val post1 = posts[index]
  // Only a pinScope exactly equal to "GLOBAL" sets isGlobalPin, and the match is case-sensitive. A
  // click passes the post id with null reply id and floor number, while the replies tab passes
  // both.
  PostListItem(
    title = post1.title,
    authorName = post1.authorName,
    authorPublicId = post1.authorPublicId,
    replies = post1.replyCount.toInt(),
    timeText = post1.lastReplyAt.formatRelativeDay(),
    onClick = {
      onOpenPost(post1.postId, null, null)
    },
    likes = post1.likeCount.toInt(),
    tipCount = post1.tipCount,
    tipAmount = post1.tipAmount,
    authorAvatarUrl = post1.authorAvatarUrl,
    isEssence = post1.isEssence,
    isPinned = post1.isPinned,
    isGlobalPin = post1.pinScope == "GLOBAL",
    previewText = post1.contentPreview,
    images = post1.images,
  )
    }}
}
