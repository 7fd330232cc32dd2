package com.valterix.novel.feature.profile

import com.valterix.novel.core.data.model.UserReplyItem

/**
 * Gives every reply the same content type, null.
 */
internal object RepliesTabDefaultContentType : Function1<UserReplyItem, Nothing?> {
  override fun invoke(it: UserReplyItem): Nothing? = null
}
