package com.valterix.novel.feature.detail

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The LazyItemScope receiver limits this to use inside lazy list items.
 */
@Composable private fun LazyItemScope.replyEmptyHintItem() = ReplyEmptyHint()
