package com.valterix.novel.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer

import com.valterix.novel.core.data.model.UserReplyItem

import kotlin.jvm.functions.Function4

internal class RepliesTabItemContent(
private val replies: List<UserReplyItem>,
private val onOpenPost: (String, String?, Int?) -> Unit
): Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        p1: LazyItemScope,
        index: Int,
        p3: Composer,
        p4: Int
    ) {
        with(p1) {
  val reply = replies[index]
  // Unlike the posts tab, a click passes the reply id and floor number along with the post id.
  ReplyHistoryRow(
    reply = reply,
    onClick = {
      onOpenPost(reply.postId, reply.replyId, reply.floorNo)
    },
  )
    }}
}
