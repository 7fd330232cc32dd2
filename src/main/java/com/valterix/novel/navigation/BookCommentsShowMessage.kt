package com.valterix.novel.navigation

import com.valterix.novel.AppViewModel

/**
 * 书评页 showMessage 回调的命名 SAM 实现，转发到 [AppViewModel.showMessage]。
 */
class BookCommentsShowMessage(private val viewModel: AppViewModel) : (String) -> Unit {

    /**
     * Every message is forwarded; nothing is filtered or deduplicated here.
     */
    override fun invoke(message: String) = viewModel.showMessage(message)
}
