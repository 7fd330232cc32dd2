package com.valterix.novel.feature.profile

import com.valterix.novel.core.data.AccountRepository
import com.valterix.novel.core.data.ApiResult
import com.valterix.novel.core.data.model.PostSummary
import com.valterix.novel.core.data.model.UserReplyItem

// Loads the next page of the user's posts and appends it to the list.
internal suspend fun loadMorePosts(
  repository: AccountRepository,
  publicId: String,
  nextCursor: androidx.compose.runtime.MutableState<String?>,
  items: androidx.compose.runtime.MutableState<List<PostSummary>>,
  loadingMore: androidx.compose.runtime.MutableState<Boolean>,
  error: androidx.compose.runtime.MutableState<String?>,
) {
  // The current cursor is sent unchanged, so a retry after a failure asks for the same page again.
  when (val result = repository.userPosts(publicId, nextCursor.value)) {
    is ApiResult.Success -> {
      // The new page goes after the items already shown. Duplicates are not filtered out.
      items.value = items.value + result.data.items
      // The cursor moves only on success. A failed load leaves it unchanged for the next attempt.
      nextCursor.value = result.data.nextCursor
      loadingMore.value = false
    }
    is ApiResult.Failure -> {
      // loadingMore is cleared on both outcomes. The error is set here but never cleared.
      loadingMore.value = false
      error.value = result.error.message
    }
  }
}

// Loads the next page of the user's replies and appends it to the list.
internal suspend fun loadMoreReplies(
  repository: AccountRepository,
  publicId: String,
  nextCursor: androidx.compose.runtime.MutableState<String?>,
  items: androidx.compose.runtime.MutableState<List<UserReplyItem>>,
  loadingMore: androidx.compose.runtime.MutableState<Boolean>,
  error: androidx.compose.runtime.MutableState<String?>,
) {
  // Same flow as loadMorePosts, using userReplies and the replies cursor.
  when (val result = repository.userReplies(publicId, nextCursor.value)) {
    is ApiResult.Success -> {
      items.value = items.value + result.data.items
      nextCursor.value = result.data.nextCursor
      loadingMore.value = false
    }
    is ApiResult.Failure -> {
      loadingMore.value = false
      error.value = result.error.message
    }
  }
}
