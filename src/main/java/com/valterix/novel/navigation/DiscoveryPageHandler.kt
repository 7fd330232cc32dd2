/*
 * Function object that forwards each page it receives to the view model's onDiscoveryPageChange.
 */
package com.valterix.novel.navigation

import com.valterix.novel.AppViewModel
import com.valterix.novel.DiscoveryPage

internal class DiscoveryPageHandler(
    private val viewModel: AppViewModel,
) : (DiscoveryPage) -> Unit {
    override fun invoke(page: DiscoveryPage) = viewModel.onDiscoveryPageChange(page)
}
