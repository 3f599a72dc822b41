package uk.co.ixrerix.kyd

import uk.co.ixrerix.kyd.appearance.AppearanceResource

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
