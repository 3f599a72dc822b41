package uk.co.ixrerix.kyd

class ActResource(parent: ParentResource, name: String) : AbstractParentResource(parent, name), FileResource {

    override val resourceType get() = ResourceType.ACT

    /**
     * The file name follows the resource name, so "intro" gives "intro.act".
     */
    override val filename get() = "$name.act"

    /**
     * A list of file names/paths of other acts to include.
     */
    val includeActPaths = mutableListOf<String>()

}
