/*
 * Turns drag scroll that child scrollables leave unconsumed into actions: leftover downward drag
 * calls the refresh callback, and leftover upward drag runs the footer action; it never consumes
 * scroll itself.
 */
package com.valterix.novel.feature.detail

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

internal class FloorOverScrollConnection(
    private val onUserRefresh: () -> Unit,
    private val footerActionState: State<() -> Unit>,
) : NestedScrollConnection {
    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        // Any source other than a drag, such as a fling, triggers neither action.
        if (source != NestedScrollSource.Drag) {
            return Offset.Zero
        }
        if (available.y > 0f) {
            onUserRefresh()
        } else if (available.y < 0f) {
            // Reading the State on each call runs the latest footer lambda without recreating the
            // connection.
            footerActionState.value()
        }
        return Offset.Zero
    }
}
