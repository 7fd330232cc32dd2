package com.valterix.novel.feature.detail

import com.valterix.novel.core.data.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

/**
 * Loads the header, then the content, and sets loading and a refresh hint. Refresh is tried first,
 * and the content loader is the fallback.
 */
private suspend fun CoroutineScope.loadPostDetail(
    uiState: PostDetailState,
    postLoader: (suspend (String) -> PostDetailHeader?)?,
    postId: String,
    refreshLoader: (suspend (String) -> ApiResult<PostDetailContent>)?,
    contentLoader: (suspend (String) -> PostDetailContent?)?,
) {
    uiState.loading = true
    uiState.refreshHint = null
    // A null header keeps the one already shown.
    uiState.header = postLoader?.invoke(postId) ?: uiState.header
    // Read and clear userRefresh before loading, so only this load shows the success hint.
    val userTriggered = uiState.userRefresh
    uiState.userRefresh = false
    val result = refreshLoader?.invoke(postId)
    // Stops here if cancelled, so a stale result is never written.
    ensureActive()
    when {
        result is ApiResult.Success -> {
            uiState.loadedContent = result.data
            if (userTriggered) {
                uiState.refreshHint = "刷新成功"
            }
        }

        // A failed first load sets no hint.
        result is ApiResult.Failure -> {
            if (uiState.loadedContent != null) {
                uiState.refreshHint = "刷新失败：${result.error.message}"
            }
        }

        else -> {
            // 没有刷新结果时改用内容加载
            val fallback = contentLoader?.invoke(postId)
            when {
                fallback != null -> {
                    uiState.loadedContent = fallback
                    if (userTriggered) {
                        uiState.refreshHint = "刷新成功"
                    }
                }

                // Fallback also gave nothing; the hint shows only if old content is still
                // displayed.
                uiState.loadedContent != null -> {
                    uiState.refreshHint = "刷新失败：请检查网络后重试"
                }
            }
        }
    }
    uiState.loading = false
}
