package com.valterix.novel.navigation

import com.valterix.novel.AppViewModel

/**
 * PostDetail 路由拆出来的 showMessage 命名 SAM 实现，转发到 [AppViewModel.showMessage]。
 */
class PostDetailShowMessage(private val viewModel: AppViewModel) : (String) -> Unit {

    /**
     * The message text reaches the view model exactly as given.
     */
    override fun invoke(message: String) = viewModel.showMessage(message)
}
