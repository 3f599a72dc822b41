/*
 * Snapping that returns every world point unchanged, used by default.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.kyd.util.Vector2

object NoSnapping : Snapping {

    override fun snap(worldPoint: Vector2) = worldPoint
}
