package com.valterix.novel.feature.detail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/** 记住详情 UI 状态，postId 变化时重新创建 */
@Composable
fun rememberPostDetailState(postId: String): PostDetailState =
    remember(postId) {
        // A new postId gets a fresh state, so old content is dropped.
        PostDetailState()
    }
