package com.valterix.novel.navigation

import androidx.compose.runtime.n

import com.valterix.novel.AppViewModel

/** DisposableEffect 释放时关闭详情。 */
class CloseDetailOnDispose(private val viewModel: AppViewModel): n {
    /**
     * Each call closes the detail in the view model.
     */
    override fun dispose() {
        viewModel.closeDetail()
    }
}
