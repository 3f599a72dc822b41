package uk.co.ixrerix.kyd

import uk.co.ixrerix.kyd.events.MouseEvent

/**
 * Every handler has a default, so implementers override only the mouse events they need.
 */
interface MouseBehaviour : Behaviour {

    /**
     * By default a hit needs both the bounds and the pixel test to pass.
     */
    val touchTest: Touching
        get() = TouchingPixel.withinBoundsAndPixel

    /**
     * If you want something to not react to Mouse events at all, set this to false.
     */
    val isMouseEnabled: Boolean
        get() = true

    fun onMouseClicked(actor: Actor, event: MouseEvent): Boolean = false

    fun onMousePressed(actor: Actor, event: MouseEvent): Boolean = false

    fun onMouseReleased(actor: Actor, event: MouseEvent) {}

    fun onMouseDragged(actor: Actor, event: MouseEvent) {}

}
