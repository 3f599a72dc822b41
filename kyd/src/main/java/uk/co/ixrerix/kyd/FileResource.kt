package uk.co.ixrerix.kyd

/**
 * A resource kept in a file of its own, in its parent's folder.
 */
interface FileResource : Resource {
    val filename: String
    override val parent: ParentResource
}
