package uk.co.ixrerix.kyd

import uk.co.ixrerix.kyd.appearance.AppearanceResource
import uk.co.ixrerix.kyd.util.Vector2

/**
 * The defaults shared by the actors that play it: appearance, stage, z-order and behaviour, plus
 * named attributes.
 */
class Role(parent: ParentResource, name: String) : AbstractParentResource(parent, name), ResolvableResource {

    override val resourceType get() = ResourceType.ROLE

    /**
     * Resolved relative to this role.
     */
    var defaultAppearancePath: String = ""

    var defaultStageName: String = ""

    var defaultZOrder: Float = 0f

    var behaviourType: String = "uk.co.ixrerix.kyd.NoBehaviour"

    /**
     * In insertion order.
     */
    val attributes = mutableMapOf<String, AttributeValue>()

    fun createBehaviour(): Behaviour =
        if (behaviourType.isEmpty()) NoBehaviour else KydTypeRegistry.createBehaviour(behaviourType)

    /**
     * An empty appearance path is allowed; any other must find an appearance.
     */
    override fun resolveReferences(): String? {
        if (defaultAppearancePath.isEmpty()) return null
        val game = game()
        return if (game.find(game.resolvePath(defaultAppearancePath, this)) is AppearanceResource) {
            null
        } else {
            "Role ${path()} : Failed to find appearance : $defaultAppearancePath"
        }
    }
}

/**
 * An immutable attribute value; its type follows the constructor used.
 */
class AttributeValue private constructor(val value: Any, val type: AttributeType, val meaning: AttributeMeaning) {

    constructor(value: String, meaning: AttributeMeaning = AttributeMeaning.NONE) : this(value, AttributeType.STRING, meaning)
    constructor(value: Int) : this(value, AttributeType.INT, AttributeMeaning.NONE)
    constructor(value: Float) : this(value, AttributeType.FLOAT, AttributeMeaning.NONE)
    constructor(value: Boolean) : this(value, AttributeType.BOOLEAN, AttributeMeaning.NONE)
    constructor(value: Vector2) : this(value, AttributeType.VECTOR2, AttributeMeaning.NONE)

    override fun toString() = "$type $value"
}
