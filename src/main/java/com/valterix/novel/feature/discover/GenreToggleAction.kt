/*
 * A reusable no-argument action that passes its fixed genre to the toggle callback.
 */
package com.valterix.novel.feature.discover

import com.valterix.novel.core.ui.components.BookGenre

internal class GenreToggleAction(
    private val onGenreToggle: (BookGenre) -> Unit,
    private val genre: BookGenre,
) : () -> Unit {
    override fun invoke() = onGenreToggle(genre)
}
