/*
 * Creates ripple indication nodes that carry the bounded flag and radius. Factories are compared
 * by bounded, radius and color, so equal settings give equal factories and equal hash codes.
 */
package unnamed

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

class RippleIndicationFactory(val bounded: Boolean, val radius: Dp, val color: Color) :
    IndicationFactory {
    override fun create(interactionSource: androidx.compose.foundation.interaction.a): IndicationNode =
        RippleIndicationNode(interactionSource, bounded, radius, FactoryLambda(this, 1.toByte()))

    override fun equals(other: Any?): Boolean {
        return this === other || other is RippleIndicationFactory &&
                bounded == other.bounded && radius == other.radius && null == null && color == other.color
    }

    override fun hashCode(): Int {
        // Combines the same three fields that equals compares, using the usual 31-multiplier
        // pattern, so equal factories get equal hashes.
        var result = bounded.hashCode()
        result = 31 * result + radius.hashCode()
        // the absent colour producer hashes as 0
        result = 31 * result
        result = 31 * result + color.hashCode()
        return result
    }
}
