// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: the application and its
// loop, written from this project's calls.
package uk.co.ixrerix.glok.application

import uk.co.ixrerix.glok.backend.GLContext
import uk.co.ixrerix.glok.scene.Stage

abstract class Application {

    abstract fun start(primaryStage: Stage)

    companion object {
        /**
         * Milliseconds between frames.
         */
        var idleFramePeriod: Int = 16
    }
}

/**
 * Makes the OpenGL context, a primary stage, calls [Application.start], then runs the timers and
 * redraws the shown stages every frame until no stage is showing.
 */
fun launch(application: Application) {
    GLContext.makeCurrent()
    val primaryStage = Stage()
    application.start(primaryStage)
    while (Stage.shown.isNotEmpty()) {
        GlokTimer.runDue()
        Stage.shown.toList().forEach { stage -> stage.scene?.let { if (it.needsRedraw) it.draw() } }
        Thread.sleep(Application.idleFramePeriod.toLong())
    }
}

/**
 * Runs [action] every [periodSeconds] (0.0 means every frame) while started, once unless [repeat].
 */
class GlokTimer(val periodSeconds: Double, val repeat: Boolean, private val action: () -> Unit) {

    private var due = 0L

    fun start() {
        due = System.nanoTime() + (periodSeconds * 1e9).toLong()
        if (this !in running) running.add(this)
    }

    fun stop() {
        running.remove(this)
    }

    companion object {
        private val running = mutableListOf<GlokTimer>()

        internal fun runDue() {
            val now = System.nanoTime()
            for (timer in running.toList()) {
                if (timer in running && now >= timer.due) {
                    if (timer.repeat) timer.due = now + (timer.periodSeconds * 1e9).toLong() else timer.stop()
                    timer.action()
                }
            }
        }
    }
}

object Platform {
    val isWindows = System.getProperty("os.name").startsWith("Windows")
}
