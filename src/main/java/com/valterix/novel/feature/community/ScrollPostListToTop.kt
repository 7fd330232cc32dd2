/*
 * Jumps the post list to its first item without animation and discards any failure.
 */
package com.valterix.novel.feature.community

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollPostListToTop(postListState: LazyListState) {
    runCatching { postListState.scrollToItem(0) }
}
