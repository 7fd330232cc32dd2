/*
 * Lets a ScrollLogic take part in nested scrolling. Scroll deltas and fling velocity left over by
 * inner content are passed to that state, and the amount it took is reported back; when enable is
 * false it takes nothing.
 */
package unnamed

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity

class NestedFlingConnection(val state: ScrollLogic, var enable: Boolean) :
    NestedScrollConnection {

    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource
    ): Offset =
        if (enable) {
            state.run {
                // Nothing is taken while the state is already scrolling. Otherwise available
                // becomes a delta, is reversed if needed and dispatched, and the consumed amount
                // is mapped back through the same steps in reverse order.
                if (scrollableState.isScrollInProgress()) Offset.Zero
                else deltaToOffset(reverseIfNeeded(scrollableState.dispatchRawDelta(reverseIfNeeded(offsetToDelta(available)))))
            }
        } else {
            Offset.Zero
        }


    /**
     * Returns consumed velocity: all of available while already flinging, otherwise available
     * minus whatever fling returns.
     */
    override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity =
        if (enable) available - (if (state.isFlinging) Velocity.Zero else state.fling(available)) else Velocity.Zero
}
