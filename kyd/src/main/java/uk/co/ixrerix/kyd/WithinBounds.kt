/*
 * A point touches an actor when the actor's current appearance contains that local point.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.kyd.util.Vector2

object WithinBounds : Touching {
    override fun touching(actor: Actor, localPoint: Vector2): Boolean {
        return actor.appearance.containsLocalPoint(localPoint)
    }
}
