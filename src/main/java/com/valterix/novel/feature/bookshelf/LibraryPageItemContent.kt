/*
 * Renders one library entry in a lazy list as a book card followed by a themed divider.
 */
package com.valterix.novel.feature.bookshelf

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import com.valterix.novel.core.data.model.LibraryEntry
import com.valterix.novel.core.ui.theme.NovelTheme

@Composable
internal fun LazyItemScope.LibraryPageItemContent(
    items: List<LibraryEntry>,
    index: Int,
    onOpenBook: (LibraryEntry) -> Unit,
) {
    // The index must lie within items, or this lookup throws.
    val entry = items[index]
    LibraryBookCard(entry = entry, onOpen = onOpenBook)
    HorizontalDivider(color = NovelTheme.extended.divider)
}
