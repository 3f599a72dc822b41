package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.ResourceType

/**
 * The array is spread into PathField's vararg, so it may hold any number of types.
 */
fun pathField(relativeToResource: Resource, expectedResourceTypes: Array<ResourceType>, block: (PathField.() -> Unit)? = null): PathField {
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
