/*
 * Decides whether a point, in the actor's local coordinates, touches the actor.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.kyd.util.Vector2

fun interface Touching {
    fun touching(actor: Actor, localPoint: Vector2): Boolean
}
