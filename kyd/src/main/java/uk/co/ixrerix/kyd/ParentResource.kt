/*
 * Describes a resource that contains child resources, held in an observable map with string keys,
 * and supports walking the whole tree.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.collections.ObservableMap

interface ParentResource : Resource {

    val children: ObservableMap<String, Resource>

    fun pathWithTrailingSlash(): String

    fun add(child: Resource)

    fun remove(child: Resource)

    fun rename(child: Resource, newName: String)

    fun walkTree(onVisit: (Resource) -> Unit)
}
