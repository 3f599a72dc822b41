/*
 * Defines pairwise actor overlap, plus a default check against a whole collection.
 */
package uk.co.ixrerix.kyd

interface Overlapping {

    fun overlapping(actorA: Actor, actorB: Actor): Boolean

    /**
     * Returns at the first overlapping match; an empty iterable gives false.
     */
    fun overlapping(actorA: Actor, others: Iterable<Actor>): Boolean {
        for (actorB in others) {
            if (overlapping(actorA, actorB)) {
                return true
            }
        }
        return false
    }
}
