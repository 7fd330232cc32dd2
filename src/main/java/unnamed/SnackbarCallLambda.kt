/*
 * Captures the arguments of one u.a call so it can run again with a new composer, forwarding the
 * stored colors, shape, typography, content and default flags unchanged.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class SnackbarCallLambda(
    val colors: androidx.compose.material3.j,
    val shape: androidx.compose.material3.d0,
    val typography: androidx.compose.material3.s0,
    val content: Function2<androidx.compose.runtime.g, Int, Unit>,
    val changedFlags: Int,
    val defaultFlags: Int,
) : Lambda<Unit>(2), Function2<androidx.compose.runtime.g, Int, Unit> {
    override fun invoke(composer: androidx.compose.runtime.g, changed: Int) {
        // Sets the low bit of the captured flags before they are forwarded.
        val flags: Int = androidx.compose.runtime.f0.a(changedFlags or 1)
        androidx.compose.material3.u.a(colors, shape, typography, content, composer, flags, defaultFlags)
    }
}
