/*
 * Mutable counterpart of a flip-book page: the appearance and duration are fixed at construction,
 * while the four callbacks can be set later, directly or through the same-named functions.
 */
package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.kyd.Actor

class FlipBookPageBuilder(val appearance: WithAppearance?, val seconds: Float) {
    var tick: ((Actor, Float) -> Unit)? = null
    var progress: ((Actor, Float) -> Unit)? = null
    var onPageStarted: ((Actor) -> Unit)? = null
    var onPageFinished: ((Actor) -> Unit)? = null

    /**
     * Calling any of these setters again replaces the earlier block rather than adding to it.
     */
    fun tick(block: (Actor, Float) -> Unit) {
        tick = block
    }

    fun progress(block: (Actor, Float) -> Unit) {
        progress = block
    }

    fun onPageStarted(block: (Actor) -> Unit) {
        onPageStarted = block
    }

    fun onPageFinished(block: (Actor) -> Unit) {
        onPageFinished = block
    }
}
