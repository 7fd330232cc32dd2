/*
 * Packs a set of button arguments into a two-argument composable lambda; when invoked it passes
 * them, with the given composer, to ButtonContent.render.
 */
package unnamed

import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda

class ComposableContentLambda(
    val content: ButtonContent,
    val enabled: Boolean,
    val checked: Boolean,
    val interactionSource: androidx.compose.foundation.interaction.a,
    val modifier: androidx.compose.ui.h,
    val colors: androidx.compose.material3.n0,
    val shape: androidx.compose.ui.graphics.a0,
    val elevation: Float,
    val tonalElevation: Float,
    val changedBits: Int,
    mask: Int
) :
    Lambda<Unit>(2), Function2<Composer?, Int, Unit> {
    /**
     * Narrowing to Short keeps only the low 16 bits of the mask.
     */
    val mask: Short = mask.toShort()

    override fun invoke(composer: Composer?, changed: Int) {
        // Bit 0 is forced on before f0.a. The invoke's own changed argument is ignored.
        val changedFlags = androidx.compose.runtime.f0.a(changedBits or 1)
        content.render(
            enabled, checked, interactionSource, modifier, colors, shape, elevation,
            tonalElevation, composer, changedFlags, mask
        )
    }
}
