/*
 * Callable with no arguments; each call forwards to onDiscoveryGenreAll on the view model.
 */
package com.valterix.novel.navigation

import com.valterix.novel.AppViewModel

internal class DiscoveryGenreAllHandler(
    private val viewModel: AppViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.onDiscoveryGenreAll()
}
