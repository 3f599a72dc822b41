// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: docks, written from this
// project's calls. A dock sits in its harbour's children; nothing is laid out or drawn.
package uk.co.ixrerix.glok.dock

import uk.co.ixrerix.glok.control.SingleContainer
import uk.co.ixrerix.glok.control.asChildren
import uk.co.ixrerix.glok.property.boilerplate.optionalNodeProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.Node

open class Dock(val id: String, harbour: Harbour) : SingleContainer() {
    val titleProperty by stringProperty(id)
    var title by titleProperty

    init {
        harbour.children.add(this)
    }
}

/**
 * Gives the harbour its docks by id; nothing is laid out, so it is only kept.
 */
interface DockFactory

class MapDockFactory(vararg val docks: Dock) : DockFactory

/**
 * Holds the main content and the docks around it.
 */
class Harbour : Node() {
    val contentProperty by optionalNodeProperty(null)
    var content by contentProperty

    var dockFactory: DockFactory? = null

    override val children = mutableListOf<Node>().asChildren(this)

    init {
        contentProperty.addChangeListener { _, old, new ->
            old?.let { children.remove(it) }
            new?.let { children.add(0, it) }
        }
    }
}
