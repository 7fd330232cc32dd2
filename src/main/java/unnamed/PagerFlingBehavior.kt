/*
 * Runs a fling through scrollableState.b and returns its value unchanged. If the pager then rests
 * within 0.001 of a page boundary, the leftover offset is cleared on the current page.
 */
package unnamed

import androidx.compose.foundation.gestures.a
import androidx.compose.foundation.gestures.e
import androidx.compose.foundation.pager.d
import kotlin.math.abs

class PagerFlingBehavior(
    val scrollableState: e,
    val pagerState: d
) : a {

    override suspend fun a(scope: ScrollingScope, initialVelocity: Float): Float {
        val result = (scrollableState.b(scope, initialVelocity, SwitchingFunction(this, scope, 21.toByte())) as Number).toFloat()
        if (pagerState.l() != 0.0f) {
            // For example, an offset of 0.0004 is settled, while 0.01 is left for the pager to
            // handle.
            if (abs(pagerState.l()) < 0.001) {
                // A negligible leftover offset is settled on the current page.
                val finalPage = pagerState.k()
                // When k.a() holds, a PagerScrollTask is launched in the measure state's coroutine
                // scope before the page is reset.
                if (pagerState.k.a()) {
                    kotlinx.coroutines.b.b(
                        (pagerState.p.value as PagerMeasureState).coroutineScope, null, null, PagerScrollTask(
                            pagerState,
                            null,
                            2.toByte()
                        ), 3, null
                    )
                }
                // finalPage is read before any launch, so the reset targets the page the fling
                // ended on.
                pagerState.u(finalPage, 0.0f, false)
            }
        }
        return result
    }

}
