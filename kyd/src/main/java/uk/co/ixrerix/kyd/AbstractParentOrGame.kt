package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.collections.MutableObservableMap
import uk.co.ixrerix.glok.collections.asMutableObservableMap

/**
 * The [ParentResource] family of interfaces represent resources that can have children / grandchildren etc.
 * For example, a resource could be an entire game, or a folder within the game.
 *
 * [AbstractParentOrGame] contains the common code which is shared by parent resources and games.
 */
abstract class AbstractParentOrGame : ParentResource {

    override val children = mutableMapOf<String, Resource>().asMutableObservableMap()

    /**
     * Children are keyed by name, so a second child with the same name is rejected rather than
     * replacing the first.
     */
    override fun add(child: Resource) {
        require(children[child.name] == null) { "Child '${child.name}' already exists" }

        children[child.name] = child
    }

    override fun remove(child: Resource) {
        children.remove(child.name)
    }

    override fun rename(child: Resource, newName: String) {
        // Renaming to the current name returns before any checks, so it succeeds even for a child
        // of another parent.
        if (newName == child.name) return

        require(child.parent === this) { "Resource is not my child" }

        require(children[newName] == null) { "Child '${newName}' already exists" }

        val oldName = child.name
        // Only this class's name has a setter visible here. The child is re-keyed under the new
        // name after its name changes.
        if (child is AbstractParentResource) {
            child.name = newName

            children.remove(oldName)
            children[newName] = child
        } else {
            throw IllegalArgumentException("Child cannot be renamed")
        }

    }

    override fun findChild(name: String): Resource? = children[name]

    /**
     * Pre-order walk: this parent is visited first. Nested parents visit themselves inside their
     * own walkTree, so each resource is visited once.
     */
    override fun walkTree(onVisit: (Resource) -> Unit) {
        onVisit(this)
        for (child in children.values) {
            if (child is ParentResource) {
                child.walkTree(onVisit)
            } else {
                onVisit(child)
            }
        }
    }

}
