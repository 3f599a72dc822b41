package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.event.KeyEvent

/**
 * Runs an act as a whole. Every member has a default.
 */
interface Director : Customisable {
    fun onActStarting(act: Act) {}
    fun onActStarted(act: Act) {}
    fun onActEnded(act: Act) {}
    fun onKeyPressed(event: KeyEvent) {}
    fun onKeyReleased(event: KeyEvent) {}
}
