package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.kyd.Actor

/**
 * Something which can supply an [Appearance] to an [Actor].
 */
interface WithAppearance {

    /**
     * Unlike appearanceForActor, this takes no actor, so its result cannot depend on one.
     */
    fun appearance(): Appearance

    fun appearanceForActor(actor: Actor): Appearance

    /**
     * Sets the actor's appearance to the one returned by [appearanceForActor].
     */
    fun applyToActor(actor: Actor) {
        actor.appearance = appearanceForActor(actor)
    }
}
