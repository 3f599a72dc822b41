package uk.co.ixrerix.kyd.examples

import uk.co.ixrerix.glok.util.log
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.Behaviour
import uk.co.ixrerix.kyd.Management
import uk.co.ixrerix.kyd.Ticks

/**
 * The game's code: turns its actor a quarter turn a second, logs each whole second, and ends the
 * game after [lastSecond] seconds.
 */
class Countdown : Behaviour, Ticks {

    private val lastSecond = 3

    private var elapsed = 0f

    override fun onActStarted(actor: Actor) {
        log.info("${actor.id}: the act has started; the game ends in $lastSecond seconds")
    }

    override fun tick(actor: Actor, seconds: Float) {
        val before = elapsed.toInt()
        elapsed += seconds
        actor.angleDegrees += 90 * seconds
        if (elapsed.toInt() > before) {
            log.info("${actor.id}: ${elapsed.toInt()} s, turned to ${actor.angleDegrees.toInt()} degrees")
        }
        if (elapsed >= lastSecond) {
            log.info("${actor.id}: time is up, ending the game")
            Management.terminate()
        }
    }
}
