/*
 * Behaviour with no overrides except a readable name.
 */
package uk.co.ixrerix.kyd

object NoBehaviour : Behaviour {
    override fun toString(): String {
        return "NoBehaviour"
    }
}
