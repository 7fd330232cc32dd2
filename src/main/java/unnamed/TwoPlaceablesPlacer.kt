/*
 * Stores two placeables with their x and y positions. When invoked with a placement scope, it
 * hands the first and then the second to PlacementScope.C with the same trailing arguments.
 */
package unnamed

import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.Placeable.PlacementScope

class TwoPlaceablesPlacer(
    val firstPlaceable: Placeable,
    val firstX: Int,
    val firstY: Int,
    val secondPlaceable: Placeable,
    val secondX: Int,
    val secondY: Int
) : (PlacementScope) -> Unit {
    override fun invoke(placementScope: PlacementScope) {
        PlacementScope.C(placementScope, firstPlaceable, firstX, firstY, 0f, 4, null)
        PlacementScope.C(placementScope, secondPlaceable, secondX, secondY, 0f, 4, null)
    }
}
