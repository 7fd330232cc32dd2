/*
 * A one-argument function object: each call passes the given genre straight to the view model's
 * onDiscoveryGenreToggle.
 */
package com.valterix.novel.navigation

import com.valterix.novel.AppViewModel
import com.valterix.novel.core.ui.components.BookGenre

internal class DiscoveryGenreToggleHandler(
    private val viewModel: AppViewModel,
) : (BookGenre) -> Unit {
    override fun invoke(genre: BookGenre) = viewModel.onDiscoveryGenreToggle(genre)
}
