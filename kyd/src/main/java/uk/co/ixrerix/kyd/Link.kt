package uk.co.ixrerix.kyd

/**
 * Stands in the tree for the resource at [linkToPath]; paths that pass through it reach that resource.
 */
class Link(parent: ParentResource, name: String) : AbstractParentResource(parent, name) {

    override val resourceType get() = ResourceType.LINK

    var linkToPath: String = ""

    /**
     * The resource at linkToPath, or null.
     */
    val linkedResource: Resource? get() = find(linkToPath)
}
