/*
 * Turns a checkbox callback into a toggle of this post's ID and ignores the checked value.
 */
package com.valterix.novel.feature.community

import com.valterix.novel.core.data.model.PostSummary

internal class CheckboxToggleHandler(
    private val onToggleSelect: (String) -> Unit,
    private val post: PostSummary,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) = onToggleSelect(post.postId)
}
