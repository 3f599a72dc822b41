package uk.co.ixrerix.kyd

/**
 * Holds the actors of one layer of an act. The no-argument constructor is for registered stage
 * types; the game sets the name.
 */
open class Stage(var name: String = "") : ActorParent {

    /**
     * In the order they were added; the last is on top among actors of equal zOrder.
     */
    val actors = mutableListOf<Actor>()

    override val children: List<Actor> get() = actors

    /**
     * True while the stage's act is running; only playing stages are ticked.
     */
    var playing = false

    override fun addActor(actor: Actor) {
        if (actor.parent != this) actor.parent.removeActor(actor)
        actor.parent = this
        actors.add(actor)
    }

    override fun removeActor(actor: Actor) {
        actors.remove(actor)
    }

    /**
     * Adds the actors without taking them from their old stage.
     */
    fun addAll(actors: Collection<Actor>) {
        actors.forEach { it.parent = this }
        this.actors.addAll(actors)
    }

    override fun toString() = "Stage '$name' (${actors.size})"
}
