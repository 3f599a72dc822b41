package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.application.GlokTimer
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.kyd.util.Ticker

/**
 * Describes a set of stages to be run all at once.
 *
 * Acts can (mostly) be broken down into separate smaller Acts.
 */
class Act {

    var title = ""

    var backgroundColor = Color.BLACK

    val stages = mutableListOf<Stage>()

    var directorType: String = NoDirector::class.java.name
        set(v) {
            // The director is recreated only when the type name actually changes. Assigning the
            // same value keeps the existing director.
            if (field != v) {
                field = v
                director = KydTypeRegistry.createDirector(v)
            }
        }

    var director: Director = NoDirector
        private set

    private val tickTimer = GlokTimer(0.0, true) {
        Ticker.tick(this)
    }

    fun start() {
        Ticker.reset()
        tickTimer.start()
    }

    fun stop() {
        tickTimer.stop()
    }

    /**
     * Copies all actors from other's stages to this stage with matching names.
     * Warning, the same Actors will be in both Acts, rather than copies.
     */
    fun merge(other: Act) {
        // Stages in other with no same-named stage here are ignored. If names repeat, only the
        // first matching stage receives the actors.
        for (otherStage in other.stages) {
            stages.firstOrNull { it.name == otherStage.name }?.let { stage ->
                stage.addAll(otherStage.actors)
            }
        }
    }
}
