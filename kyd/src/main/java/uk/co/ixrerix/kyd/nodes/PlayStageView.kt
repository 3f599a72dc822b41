/*
 * Turns scene mouse events into world and actor-local points and offers presses and clicks to the
 * stage's actors that have a MouseBehaviour, topmost first. An actor is tried only if its
 * behaviour is mouse-enabled and its touch test passes at the local point. A press that marks the
 * event as captured stores that actor. Later drags and the next release then go to it without any
 * touch test. Invisible actors are not drawn.
 */
package uk.co.ixrerix.kyd.nodes

import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.MouseBehaviour
import uk.co.ixrerix.kyd.Stage
import uk.co.ixrerix.kyd.util.Vector2
import kotlin.math.round

class PlayStageView(stage: Stage) : StageView(stage) {

    /**
     * Set only by a captured press and cleared on every release.
     */
    private var mouseCapturedBy: Triple<Stage, Actor, MouseBehaviour>? = null

    override fun drawActor(actor: Actor, localToWorld: Matrix) {
        if (actor.visible) {
            super.drawActor(actor, localToWorld)
        }
    }

    /**
     * Scene coordinates are rounded before mapping, e.g. (10.4, 20.6) becomes (10, 21), then is
     * multiplied by sceneToWorld.
     */
    protected fun worldPoint(event: MouseEvent) = Vector2(
        round(event.sceneX),
        round(event.sceneY)
    ) * sceneToWorld


    /**
     * @return True if a [MouseBehaviour] was found to handle the event.
     */
    fun mousePressed(event: MouseEvent): Boolean {
        val worldPoint = worldPoint(event)
        // One event object serves every candidate actor; its local point is overwritten for each
        // actor tried.
        val kydEvent = uk.co.ixrerix.kyd.events.MouseEvent(event, worldPoint)

        for (actor in stage.actors.asReversed()) {
            val behaviour = actor.behaviour
            if (behaviour is MouseBehaviour) {
                val local = worldPoint * actor.worldToLocal
                if (behaviour.isMouseEnabled && behaviour.touchTest.touching(actor, local)) {
                    kydEvent.local = local
                    val consumed = behaviour.onMousePressed(actor, kydEvent)
                    // Capture is checked before the return value, so a capturing behaviour ends
                    // the search even if onMousePressed returned false.
                    if (kydEvent.captured) {
                        mouseCapturedBy = Triple(stage, actor, behaviour)
                        event.capture()
                        return true
                    }
                    if (consumed) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun mouseReleased(event: MouseEvent) {
        // Only the captured actor gets the release, with its local point recomputed from the
        // current position.
        mouseCapturedBy?.let { (_, actor, behaviour) ->
            val worldPoint = worldPoint(event)
            val kydEvent = uk.co.ixrerix.kyd.events.MouseEvent(event, worldPoint)
            kydEvent.local = worldPoint * actor.worldToLocal
            behaviour.onMouseReleased(actor, kydEvent)
        }
        // Cleared even when nothing was captured, so no capture carries past a release.
        mouseCapturedBy = null
    }

    fun mouseDragged(event: MouseEvent) {
        mouseCapturedBy?.let { (_, actor, behaviour) ->
            val worldPoint = worldPoint(event)
            val kydEvent = uk.co.ixrerix.kyd.events.MouseEvent(event, worldPoint)
            kydEvent.local = worldPoint * actor.worldToLocal

            // No touch test here, so drags keep reaching the capturing actor after the pointer
            // leaves it.
            behaviour.onMouseDragged(actor, kydEvent)
        }
    }

    /**
     * @return True if a [MouseBehaviour] was found to handle the event.
     */
    fun mouseClicked(event: MouseEvent): Boolean {
        val worldPoint = worldPoint(event)
        val kydEvent = uk.co.ixrerix.kyd.events.MouseEvent(event, worldPoint)

        for (actor in stage.actors.asReversed()) { // The last actor is at the top! So go in reverse order.
            val behaviour = actor.behaviour
            if (behaviour is MouseBehaviour) {
                val local = worldPoint * actor.worldToLocal
                if (behaviour.isMouseEnabled && behaviour.touchTest.touching(actor, local)) {
                    kydEvent.local = local
                    // A click cannot capture; a false return lets actors further down still be
                    // tried.
                    if (behaviour.onMouseClicked(actor, kydEvent)) {
                        return true
                    }
                }
            }
        }
        return false
    }

}
