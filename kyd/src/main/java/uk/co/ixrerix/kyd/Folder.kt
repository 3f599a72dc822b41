/*
 * A plain grouping node in the resource tree, typed FOLDER.
 */
package uk.co.ixrerix.kyd

class Folder(parent: ParentResource, name: String) : AbstractParentResource(parent, name) {
    override val resourceType get() = ResourceType.FOLDER
}
