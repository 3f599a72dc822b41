package uk.co.ixrerix.kyd.util

import uk.co.ixrerix.glok.property.boilerplate.intProperty
import uk.co.ixrerix.kyd.Act
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.Management
import uk.co.ixrerix.kyd.Ticks

/**
 * Drives the running act: each tick passes the seconds since the last one to Management's hooks
 * and to every Ticks behaviour and appearance of the playing stages.
 */
object Ticker {

    /**
     * Counts the ticks.
     */
    val tickCounterProperty by intProperty(0)

    private var lastNanos = System.nanoTime()

    /**
     * The next tick is measured from now.
     */
    fun reset() {
        lastNanos = System.nanoTime()
    }

    fun tick(act: Act) {
        val now = System.nanoTime()
        val seconds = (now - lastNanos) / 1e9f
        lastNanos = now

        Management.instance.preTick(seconds)
        for (stage in act.stages.filter { it.playing }) {
            stage.actors.toList().forEach { tick(it, seconds) }
        }
        Management.instance.postTick(seconds)

        tickCounterProperty.value++
    }

    private fun tick(actor: Actor, seconds: Float) {
        (actor.behaviour as? Ticks)?.tick(actor, seconds)
        (actor.appearance as? Ticks)?.tick(actor, seconds)
        actor.children.toList().forEach { tick(it, seconds) }
    }
}
