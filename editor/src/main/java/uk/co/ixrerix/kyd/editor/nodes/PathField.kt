package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.action.Actions
import uk.co.ixrerix.glok.collections.asObservableList
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.styleIf
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.ResourceType

/**
 * An editable path to a resource, relative to [relativeToResource] (taken as a directory) unless
 * it starts with "/". It has the style ".error" while the path finds nothing, or a resource of
 * none of [expectedResourceTypes] (any type, when none are given); an empty path is an error only
 * when [isRequired]. Down completes the last part of the path, Up goes to the parent.
 */
class PathField(val relativeToResource: Resource, vararg val expectedResourceTypes: ResourceType) : Node() {

    val pathProperty by stringProperty("")
    var path by pathProperty

    val isRequiredProperty by booleanProperty(true)
    var isRequired by isRequiredProperty

    private val field = textField {
        textProperty.bidirectionalBind(pathProperty)
    }

    override val children = listOf<Node>(field).asObservableList()

    init {
        style("path_field")
        claimChildren()
        pathProperty.addListener { validate() }
        isRequiredProperty.addListener { validate() }
        validate()

        Actions().apply {
            with(PathCompletionCommands) {
                COMPLETE { complete() }
                PARENT { path = path.trimEnd('/').substringBeforeLast('/', "").ifEmpty { if (path.startsWith("/")) "/" else "" } }
            }
        }.attachTo(field)
    }

    fun isValid(): Boolean {
        if (path.isEmpty()) return !isRequired
        val resource = relativeToResource.find(path) ?: return false
        return expectedResourceTypes.isEmpty() || resource.resourceType in expectedResourceTypes
    }

    private fun validate() {
        styleIf(!isValid(), ".error")
    }

    /**
     * Extends the last part of the path as far as the names of the matching children agree.
     */
    fun complete() {
        val folderPath = if (path.contains('/')) path.substringBeforeLast('/') + "/" else ""
        val start = path.substringAfterLast('/')
        val folder = relativeToResource.find(folderPath) as? ParentResource ?: return
        val names = folder.children.keys.filter { it.startsWith(start) }
        if (names.isEmpty()) return
        path = folderPath + names.reduce { a, b -> a.commonPrefixWith(b) }
    }
}

/**
 * The types are passed on to PathField's vararg, so there may be any number of them.
 */
fun pathField(relativeToResource: Resource, vararg expectedResourceTypes: ResourceType, block: (PathField.() -> Unit)? = null): PathField {
    val pathField = PathField(relativeToResource, *expectedResourceTypes)
    if (block != null) pathField.block()
    return pathField
}

fun appearancePathField(relativeToResource: Resource, block: (PathField.() -> Unit)? = null): PathField {
    // Accepts each resource type that can serve as an appearance: pose, graphic, nine patch or
    // font.
    val pathField = PathField(relativeToResource, ResourceType.POSE, ResourceType.GRAPHIC, ResourceType.NINE_PATCH, ResourceType.FONT)
    if (block != null) pathField.block()
    return pathField
}
