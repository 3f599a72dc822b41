/*
 * Describes one placeable entry that refers to a game resource by path, with a tint and a label
 * flag, each held in an observable property. The path is resolved against a Game on every call, so
 * the result depends on what the game holds at that moment. createActor turns the resolved
 * resource into an Actor on a stage, taking role and behaviour from a Role.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.kyd.appearance.Appearance
import uk.co.ixrerix.kyd.appearance.AppearanceResource
import uk.co.ixrerix.kyd.appearance.NoAppearance

class Pick(name: String = "") {
    val nameProperty by stringProperty(name)
    var name by nameProperty

    val resourcePathProperty by stringProperty("")
    var resourcePath by resourcePathProperty

    val tintProperty by colorProperty(Color.WHITE)
    var tint by tintProperty

    val showLabelProperty by booleanProperty(false)
    var showLabel by showLabelProperty

    /**
     * A path that finds nothing yields NoAppearance, but a found resource of neither kind yields
     * null, so callers can tell the two cases apart.
     */
    fun plainAppearance(game: Game): Appearance? {
        val resource = game.find(resourcePath) ?: return NoAppearance
        return when (resource) {
            is Appearance -> resource
            is AppearanceResource -> resource.appearance()
            else -> null
        }
    }

    fun resource(game: Game): Resource? = game.find(resourcePath)

    fun role(game: Game): Role? = resource(game) as? Role

    fun createActor(game: Game, stage: Stage): Actor {
        // Unlike the lookups above, a missing resource here throws rather than returning null.
        val resource = resource(game) ?: throw IllegalStateException("Resource '$resourcePath' not found")
        // Any resource that is not a Role gets NoBehaviour and leaves the role null.
        val behaviour = if (resource is Role) resource.createBehaviour() else NoBehaviour
        val actor = Actor(stage)
        actor.role = resource as? Role
        actor.behaviour = behaviour
        // A Role supplies its default appearance, resolved relative to the role as the act loader
        // does; an AppearanceResource supplies its own. Anything else leaves NoAppearance.
        val appearanceResource = if (resource is Role) game.find(game.resolvePath(resource.defaultAppearancePath, resource)) else resource
        actor.appearance = (appearanceResource as? AppearanceResource)?.appearance() ?: NoAppearance
        // Applied after the appearance is chosen, so the tint reaches whichever appearance ended
        // up set, including NoAppearance.
        actor.appearance.tintIfAvailable = tint
        return actor
    }

    /**
     * The copy builds its own properties, so later edits to either pick leave the other unchanged.
     */
    fun copy(): Pick = Pick(name).apply {
        resourcePath = this@Pick.resourcePath
        tint = this@Pick.tint
        showLabel = this@Pick.showLabel
    }
}
