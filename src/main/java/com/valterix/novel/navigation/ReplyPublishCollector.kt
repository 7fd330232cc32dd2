/*
 * Turns each reply publish result collected from a flow into a user-facing message shown through
 * the app view model.
 */
package com.valterix.novel.navigation

import com.valterix.novel.AppViewModel
import com.valterix.novel.feature.detail.ReplyPublishResult

import kotlinx.coroutines.flow.FlowCollector

internal class ReplyPublishCollector(
    private val viewModel: AppViewModel,
) : FlowCollector<ReplyPublishResult> {
    override suspend fun emit(result: ReplyPublishResult) {
        // A Published result shows a fixed text, while a Failed result appends its own message
        // after a fixed prefix.
        when (result) {
            is ReplyPublishResult.Published -> viewModel.showMessage("回复成功")
            is ReplyPublishResult.Failed -> viewModel.showMessage("回复未发出：${result.message}")
        }
    }
}
