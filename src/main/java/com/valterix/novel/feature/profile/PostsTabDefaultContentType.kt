package com.valterix.novel.feature.profile

import com.valterix.novel.core.data.model.PostSummary

/**
 * Gives every post the same content type, null.
 */
internal object PostsTabDefaultContentType : Function1<PostSummary, Nothing?> {
  override fun invoke(it: PostSummary): Nothing? = null
}
