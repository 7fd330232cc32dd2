package com.valterix.novel.navigation

import androidx.compose.runtime.DisposableEffectResult
import com.valterix.novel.AppViewModel

/** 释放时调用 `closeDetail()` 的命名 SAM 实现（`DisposableEffect` 的 `onDispose`）。 */
class CloseDetailOnDispose(private val viewModel: AppViewModel) : DisposableEffectResult {

    /**
     * Closes the detail view each time this handle is disposed.
     */
    override fun dispose() = viewModel.closeDetail()
}
