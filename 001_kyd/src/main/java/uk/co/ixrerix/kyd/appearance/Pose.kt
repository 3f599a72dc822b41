package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.backend.Texture
import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.util.Vector2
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

/**
 * Draws a pose's region with its pin at the origin and y pointing up.
 */
class PoseAppearance(val pose: Pose) : TintedAppearance {

    override val tintProperty by colorProperty(Color.WHITE)
    override var tint by tintProperty

    override fun draw(modelMatrix: Matrix?) {
        val w = pose.graphicWidth.toFloat()
        val h = pose.graphicHeight.toFloat()
        backend.drawTintedTexture(
            pose.graphic.texture, tint,
            pose.graphicLeft.toFloat(), pose.graphicTop.toFloat(), w, h,
            -pose.pin.x, pose.pin.y, w, -h,
            modelMatrix
        )
    }

    override fun localCorners(): List<Vector2> {
        val (topLeft, bottomRight) = localBounds()
        return listOf(topLeft, Vector2(bottomRight.x, topLeft.y), bottomRight, Vector2(topLeft.x, bottomRight.y))
    }

    override fun localBounds() = Pair(
        Vector2(-pose.pin.x, pose.pin.y),
        Vector2(pose.graphicWidth - pose.pin.x, pose.pin.y - pose.graphicHeight)
    )

    /**
     * Half-open, as for a graphic.
     */
    override fun containsLocalPoint(localPoint: Vector2): Boolean {
        val fromLeft = localPoint.x + pose.pin.x
        val fromTop = pose.pin.y - localPoint.y
        return fromLeft >= 0 && fromLeft < pose.graphicWidth && fromTop >= 0 && fromTop < pose.graphicHeight
    }

}
