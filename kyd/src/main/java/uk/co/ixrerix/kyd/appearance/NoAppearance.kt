/*
 * Appearance for something with no visuals: it draws nothing, has no corners, reports zero-size
 * bounds at the origin, and never contains a point.
 */
package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.kyd.util.Vector2

object NoAppearance : Appearance {

    override fun draw(modelMatrix: Matrix?) {
    }

    override fun localCorners(): List<Vector2> {
        return listOf()
    }

    val NO_BOUNDS = Pair(Vector2.ZERO, Vector2.ZERO)

    override fun localBounds(): Pair<Vector2, Vector2> {
        return NO_BOUNDS
    }

    override fun containsLocalPoint(localPoint: Vector2): Boolean {
        return false
    }

    override fun toString() =  "NoAppearance"
}
