package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.backend.Texture
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.ResourceType
import kotlin.math.roundToInt

/**
 * A region of a graphic, with its own pin.
 */
class Pose(parent: ParentResource, name: String, graphicPath: String) :
    PartialGraphic(parent, name, graphicPath), AppearanceResource {

    override val resourceType get() = ResourceType.POSE

    var repeating = false

    private var repeatingTexture: Texture? = null

    /**
     * A texture of just this region, set to repeat. It is made once, on the first call.
     */
    fun repeatingTexture(): Texture? {
        if (repeatingTexture == null) {
            val source = graphic.texture
            val pixels = IntArray(graphicWidth * graphicHeight) { i ->
                val c = source.colorAt(graphicLeft + i % graphicWidth, graphicTop + i / graphicWidth)
                listOf(c.alpha, c.red, c.green, c.blue).fold(0) { argb, f -> (argb shl 8) or (f * 255).roundToInt() }
            }
            repeatingTexture = Texture(graphicWidth, graphicHeight, pixels).apply { setRepeating(true, true) }
        }
        return repeatingTexture
    }

    override fun appearance(): Appearance = if (repeating) RepeatingPose(this) else PoseAppearance(this)

    /**
     * Keeps the actor's tint and, when repeating, its old bounds.
     */
    override fun appearanceForActor(actor: Actor): Appearance = appearance().also { appearance ->
        val oldBounds = actor.appearance.localBounds()
        if (appearance is RepeatingPose && oldBounds != NoAppearance.NO_BOUNDS) {
            appearance.corner0 = oldBounds.first
            appearance.corner2 = oldBounds.second
        }
        appearance.tintIfAvailable = actor.appearance.tintIfAvailable
    }
}
