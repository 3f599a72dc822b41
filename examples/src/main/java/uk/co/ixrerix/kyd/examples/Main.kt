package uk.co.ixrerix.kyd.examples

import uk.co.ixrerix.glok.application.Application
import uk.co.ixrerix.glok.application.launch
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.util.log
import uk.co.ixrerix.kyd.KydTypeRegistry
import uk.co.ixrerix.kyd.Launcher

/**
 * The host's part: registers the game's types, then launches the application, which plays the
 * game file given as the first argument until the game ends.
 */
fun main(args: Array<String>) {
    KydTypeRegistry.registerBehaviourType(Countdown::class.java.name) { Countdown() }

    launch(object : Application() {
        override fun start(primaryStage: Stage) {
            Launcher.play(primaryStage, args.firstOrNull() ?: "examples/game/tiny.kyd")
        }
    })
    log.info("The game has ended")
}
