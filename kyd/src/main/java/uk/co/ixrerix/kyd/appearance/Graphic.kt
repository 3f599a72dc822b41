/*
 * An image resource whose texture is loaded as soon as it is constructed, with a pin offset, that
 * builds either a plain or a repeating appearance. For an actor, appearanceForActor carries over
 * the actor's tint. For repeating graphics it also carries over the actor's existing bounds, so
 * swapping in this resource keeps the area the actor covered.
 */
package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.backend.Texture
import uk.co.ixrerix.glok.scene.Image
import uk.co.ixrerix.kyd.AbstractParentResource
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.FileResource
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.util.Vector2

class Graphic(

    parent: ParentResource,
    name: String,
    override val filename: String

) : AbstractParentResource(parent, name), FileResource, AppearanceResource, PinnedImage {

    override var pin: Vector2 = Vector2.ZERO

    var repeating = false

    var atlasGrid: AtlasGrid? = null

    var texture: Texture

    init {
        // Loading is eager, so constructing a Graphic already reads from the game's resources. The
        // path is the parent's path with a trailing slash, followed by the filename.
        texture = parent.game().resources.loadTexture(parent.pathWithTrailingSlash() + filename)
    }

    override val resourceType = ResourceType.GRAPHIC

    override fun appearanceForActor(actor: Actor): Appearance {
        return if (repeating) {
            // Repeating is enabled on both axes of the shared texture itself, each time an
            // appearance is built.
            texture.setRepeating(true, true)
            val graphic = RepeatingGraphic(this)

            // Copy the actor's bounding rectangle if it has one.
            val oldBounds = actor.appearance.localBounds()
            // Without such bounds, the repeating graphic keeps the corners it was constructed
            // with.
            if (oldBounds != NoAppearance.NO_BOUNDS) {
                graphic.corner0 = oldBounds.first
                graphic.corner2 = oldBounds.second
            }
            graphic
        } else {
            GraphicAppearance(this)
        }.also {
            it.tint = actor.appearance.tintIfAvailable
        }
    }

    /**
     * Unlike appearanceForActor, this copies no tint.
     */
    override fun appearance(): Appearance =
        if (repeating) RepeatingGraphic(this) else GraphicAppearance(this)

    override val image: Image get() = texture
    /**
     * Width and height are read from the texture on every access, never cached.
     */
    val width get() = texture.width
    val height get() = texture.height

    override fun toString(): String {
        return "Graphic $name ${texture.width} x ${texture.height} pin @ $pin"
    }

}
