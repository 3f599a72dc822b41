/*
 * A single-method strategy that maps a world point to its snapped position.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.kyd.util.Vector2

fun interface Snapping {
    fun snap(worldPoint: Vector2): Vector2
}
