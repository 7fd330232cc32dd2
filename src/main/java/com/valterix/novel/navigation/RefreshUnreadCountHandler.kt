/*
 * Each no-argument call asks the view model to refresh the unread count.
 */
package com.valterix.novel.navigation

import com.valterix.novel.AppViewModel

internal class RefreshUnreadCountHandler(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refreshUnreadCount()
}
