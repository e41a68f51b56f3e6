/*
 * Places every Placeable in items at the origin of the given placement scope, with the call chosen
 * by kind: 0 uses place, which ignores layout direction, 1 and 2 use placeRelative, and any other
 * kind uses placeRelativeWithLayer.
 */
package app.sync

import androidx.compose.ui.layout.Placeable
import kotlin.jvm.internal.Lambda

class ItemsApplier(
    val kind: Int,
    val items: ArrayList<Any?>,
) : Lambda<Any?>(1), (Any?) -> Any? {
    override fun invoke(value: Any?): Any? =
        when (kind) {
            0 -> {
                // The argument must be a Placeable.PlacementScope and each item a Placeable, or
                // the cast throws.
                val placementScope = value as Placeable.PlacementScope
                val size = items.size
                for (i in 0 until size) {
                    with(placementScope) { (items[i] as Placeable).place(0, 0) }
                }
                Unit
            }
            1 -> {
                val placementScope = value as Placeable.PlacementScope
                val size = items.size
                for (i in 0 until size) {
                    with(placementScope) { (items[i] as Placeable).placeRelative(0, 0) }
                }
                Unit
            }
            2 -> {
                val placementScope = value as Placeable.PlacementScope
                // This case walks up to lastIndex, which is -1 for an empty list, so the guard
                // skips the loop.
                val last = items.lastIndex
                if (last >= 0) {
                    for (i in 0..last) {
                        with(placementScope) { (items[i] as Placeable).placeRelative(0, 0) }
                    }
                }
                Unit
            }
            else -> {
                val placementScope = value as Placeable.PlacementScope
                val size = items.size
                for (i in 0 until size) {
                    with(placementScope) { (items[i] as Placeable).placeRelativeWithLayer(0, 0) }
                }
                Unit
            }
        }
}
