package uk.co.ixrerix.kyd

/**
 * How an actor behaves. Every member has a default, so implementers override only what they need.
 */
interface Behaviour : Customisable {
    fun onEnteredStage(actor: Actor) {}
    fun onActStarted(actor: Actor) {}
}
