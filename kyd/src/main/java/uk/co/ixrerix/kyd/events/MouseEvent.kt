package uk.co.ixrerix.kyd.events

import uk.co.ixrerix.kyd.util.Vector2

/**
 * A mouse event as an actor's MouseBehaviour sees it: the toolkit's [event], the point in world
 * coordinates, and in the actor's local coordinates.
 */
class MouseEvent(val event: uk.co.ixrerix.glok.event.MouseEvent, val worldPoint: Vector2) {

    var local: Vector2 = worldPoint

    var captured = false
        private set

    /**
     * Called in onMousePressed, the drag and release events of this press go to the same actor.
     */
    fun capture() {
        captured = true
    }
}
