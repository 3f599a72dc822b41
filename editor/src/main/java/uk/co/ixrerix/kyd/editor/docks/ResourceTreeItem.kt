package uk.co.ixrerix.kyd.editor.docks

import uk.co.ixrerix.glok.control.TreeItem
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.Resource

/**
 * A tree item for a resource, whose children are its child resources sorted by name. It follows
 * the resource's children as they are added, removed, moved and renamed.
 */
class ResourceTreeItem(resource: Resource) : TreeItem<Resource>(resource) {

    init {
        (resource as? ParentResource)?.let { parent ->
            parent.children.values.sortedBy { it.name }.forEach { children.add(ResourceTreeItem(it)) }

            parent.children.addChangeListener { _, changes ->
                for (change in changes) {
                    if (change.isRemoval) {
                        children.removeIf { it.value === change.value }
                    } else {
                        val index = children.indexOfFirst { it.value.name > change.value.name }
                        children.add(if (index < 0) children.size else index, ResourceTreeItem(change.value))
                    }
                }
            }
        }
    }
}
