/*
 * Groups picks under a name in an observable list, with an expanded flag that starts true.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty

class PickGroup(name: String = "") {
    val nameProperty by stringProperty(name)
    var name by nameProperty

    val expandedProperty by booleanProperty(true)
    var expanded by expandedProperty

    /**
     * Observable, so listeners can follow picks being added or removed.
     */
    val picks = mutableListOf<Pick>().asMutableObservableList()

    override fun toString() = "PickGroup '$name' (${picks.size})"
}
