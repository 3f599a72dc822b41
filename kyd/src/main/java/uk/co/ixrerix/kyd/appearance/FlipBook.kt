package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.kyd.Actor

class FlipBook : WithAppearance {

    /**
     * Animations copy this list when they are created, so later edits do not affect existing
     * animations.
     */
    val pages : MutableList<FlipBookPage> = mutableListOf()

    /**
     * Int.MAX_VALUE effectively repeats forever.
     */
    var repetitions: Int = Int.MAX_VALUE

    var pingPong: Boolean = false

    var onFinished: ((Actor) -> Unit)? = null

    fun onFinished(block: ((Actor) -> Unit)) {
        onFinished = block
    }

    /**
     * Each call builds a new animation, so actors never share playback state.
     */
    override fun appearanceForActor(actor: Actor) = FlipBookAnimation(this, actor)

    override fun appearance(): FlipBookAnimation {
        return FlipBookAnimation(this)
    }

    override fun applyToActor(actor: Actor) {
        super<WithAppearance>.applyToActor(actor)
    }

}
