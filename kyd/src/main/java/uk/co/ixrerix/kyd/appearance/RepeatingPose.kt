package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.kyd.vector2Property
import uk.co.ixrerix.kyd.util.Vector2

class RepeatingPose(

    val pose: Pose,

    ) : StretchableAppearance, TintedAppearance {

    override val tintProperty by colorProperty(Color.WHITE)
    override var tint by tintProperty

    /**
     * Initial corners enclose the pose graphic with its pin at the local origin. For example,
     * width 100, height 50 and pin (10,20) give corner0 (-10,20) and corner2 (90,-30).
     */
    override val corner0Property by
        vector2Property(Vector2(-pose.pin.x, pose.pin.y))
    override var corner0 by corner0Property

    override val corner2Property by
        vector2Property(Vector2(pose.graphicWidth - pose.pin.x, pose.pin.y - pose.graphicHeight))
    override var corner2 by corner2Property

    override val resourcePath: String
        get() = pose.path()

    override fun draw(modelMatrix: Matrix?) {
        val size = corner2 - corner0

        val repeatingTexture = pose.repeatingTexture()
        // The source region is the same size as the destination, so the texture repeats at its
        // natural scale instead of stretching. The plain graphic texture is used when there is no
        // repeating texture, from the pose's own region within it.
        backend.drawTintedTexture(
            repeatingTexture ?: pose.graphic.texture,
            tint,
            if (repeatingTexture == null) pose.graphicLeft.toFloat() else 0f,
            if (repeatingTexture == null) pose.graphicTop.toFloat() else 0f, size.x, size.y,
            corner0.x, corner0.y, size.x, size.y,
            modelMatrix
        )
    }

}
