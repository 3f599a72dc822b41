/*
 * This is the contract for holders of child actors, which addActor relies on when moving actors
 * between parents.
 */
package uk.co.ixrerix.kyd

interface ActorParent {
    val children: List<Actor>
    fun removeActor(actor: Actor)
    fun addActor(actor: Actor)
}
