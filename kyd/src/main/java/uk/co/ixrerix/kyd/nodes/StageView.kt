package uk.co.ixrerix.kyd.nodes

import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.Stage

/**
 * Shows one [Stage]. Actors are drawn in zOrder, higher in front; among equals, the later is in front.
 */
open class StageView(val stage: Stage) : StageOrActView() {

    /**
     * Draws the actor and its children, the children that are below it first.
     */
    open fun drawActor(actor: Actor, localToWorld: Matrix) {
        val children = actor.children.sortedBy { it.zOrder }
        children.filter { it.isBelow }.forEach { drawActor(it, localToWorld * it.localToWorld) }
        actor.appearance.draw(worldToScene * localToWorld)
        children.filter { !it.isBelow }.forEach { drawActor(it, localToWorld * it.localToWorld) }
    }

    override fun draw() {
        for (actor in stage.actors.sortedBy { it.zOrder }) {
            drawActor(actor, actor.localToWorld)
        }
    }

    override fun toString() = "StageView of $stage"
}
