/*
 * Runs one of two snackbar composable bodies chosen by kind. Kind 0 draws the text from
 * snackbarData.b().a() with p0.b. Any other kind draws a q.a element whose click handler is kept
 * in a composer slot and whose content is ComposableLambdas.actionContent. Both bodies share the
 * same skip check and the same paired trace begin and end calls.
 */
package unnamed

import kotlin.jvm.internal.Lambda

class SnackbarContentLambda(
    val snackbarData: androidx.compose.material3.i0,
    val kind: Byte,
) : Lambda<Unit>(2), Function2<androidx.compose.runtime.g, Int, Unit> {
    // kind selects which of the two merged snackbar lambdas runs
    override fun invoke(composer: androidx.compose.runtime.g, changed: Int) {
        when (kind) {
            0.toByte() -> {
                // The body is skipped through composer.z() only when the low two bits of changed
                // equal 2 and composer.t() returns true; for example changed 6 gives 6 and 3 = 2
                // and defers to t(), while changed 1 always runs the body.
                if (changed and 3 != 2 || !composer.t()) {
                    // The i.l call here and the i.k call after the body are gated by the same
                    // i.e() check, so they happen together or not at all.
                    if (androidx.compose.runtime.i.e()) {
                        androidx.compose.runtime.i.l(
                            -1266389126,
                            changed,
                            -1,
                            "androidx.compose.material3.Snackbar.<anonymous> (Snackbar.kt:251)",
                        )
                    }
                    androidx.compose.material3.p0.b(
                        snackbarData.b().a(),
                        null,
                        0L,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        composer,
                        0,
                        0,
                        131070,
                    )
                    if (androidx.compose.runtime.i.e()) {
                        androidx.compose.runtime.i.k()
                        return
                    }
                    return
                } else {
                    composer.z()
                    return
                }
            }
            else -> {
                // Same skip rule as the kind 0 branch.
                if (changed and 3 != 2 || !composer.t()) {
                    if (androidx.compose.runtime.i.e()) {
                        androidx.compose.runtime.i.l(
                            -1812633777,
                            changed,
                            -1,
                            "androidx.compose.material3.Snackbar.<anonymous> (Snackbar.kt:228)",
                        )
                    }
                    val dataChanged = composer.U(snackbarData)
                    // The value from composer.g() is reused as the click handler unless composer.U
                    // reported snackbarData as changed or the slot holds the a_4.a() value; in
                    // either of those cases a new SnackbarClickLambda with kind 2 is built and
                    // passed to composer.L.
                    var onClick: Any? = composer.g()
                    if (dataChanged || onClick == androidx.compose.runtime.g.a_4.a()) {
                        onClick = SnackbarClickLambda(snackbarData, 2)
                        composer.L(onClick)
                    }
                    androidx.compose.material3.q.a(
                        onClick as Function0<Unit>,
                        null,
                        false,
                        null,
                        null,
                        ComposableLambdas.actionContent as Function2<androidx.compose.runtime.g, Int, Unit>,
                        composer,
                        196608,
                        30,
                    )
                    if (androidx.compose.runtime.i.e()) {
                        androidx.compose.runtime.i.k()
                        return
                    }
                    return
                } else {
                    composer.z()
                    return
                }
            }
        }
    }
}
