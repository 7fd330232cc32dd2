/*
 * Watches the list's scroll position and asks for earlier floors when the user scrolls up past the
 * first floor item.
 */
package com.valterix.novel.feature.detail

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun observeEarlierFloorsEntry(
    showEarlierFloorsEntry: Boolean,
    wasAboveFloorBlock: MutableState<Boolean>,
    floorListState: LazyListState,
    firstFloorItemIndex: Int,
    loadEarlierFloorsState: State<(() -> Unit)>,
) {
    // When the entry is hidden, the flag resets so that a later showing starts fresh.
    if (!showEarlierFloorsEntry) {
        wasAboveFloorBlock.value = false
        return
    }
    snapshotFlow { floorListState.firstVisibleItemIndex < firstFloorItemIndex }
        .distinctUntilChanged()
        .collect { isAboveFloorBlock ->
            if (isAboveFloorBlock && !wasAboveFloorBlock.value) {
                // Reading the State here runs the latest callback.
                loadEarlierFloorsState.value.invoke()
            }
            wasAboveFloorBlock.value = isAboveFloorBlock
        }
}
