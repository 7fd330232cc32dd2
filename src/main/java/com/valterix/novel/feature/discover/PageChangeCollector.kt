/*
 * Turns each emitted page index into its DiscoveryPage and reports it.
 */
package com.valterix.novel.feature.discover

import com.valterix.novel.DiscoveryPage
import kotlinx.coroutines.flow.FlowCollector

internal class PageChangeCollector(
    private val onPageChange: (DiscoveryPage) -> Unit,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Index must fall within DiscoveryPage.entries.
        onPageChange(DiscoveryPage.entries[value])
    }
}
