/*
 * Function object mapping a library sort option to its label via librarySortLabel.
 */
package com.valterix.novel.feature.bookshelf

import com.valterix.novel.core.data.model.LibrarySort

internal object LibrarySortLabel : (LibrarySort) -> String {
    override fun invoke(sort: LibrarySort): String = librarySortLabel(sort)
}
