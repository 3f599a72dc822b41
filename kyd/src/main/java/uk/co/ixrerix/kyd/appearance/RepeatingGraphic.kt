package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.kyd.util.Vector2
import uk.co.ixrerix.kyd.vector2Property

/**
 * Tiles a graphic's texture, at its natural scale, between corner0 and corner2.
 */
class RepeatingGraphic(val graphic: Graphic) : StretchableAppearance, TintedAppearance {

    init {
        // Like Graphic.appearanceForActor, this changes the one texture held by the Graphic.
        graphic.texture.setRepeating(true, true)
    }

    override val tintProperty by colorProperty(Color.WHITE)
    override var tint by tintProperty

    override val corner0Property by vector2Property(Vector2(-graphic.pin.x, graphic.pin.y))
    override var corner0 by corner0Property

    override val corner2Property by vector2Property(
        Vector2(graphic.width - graphic.pin.x, graphic.pin.y - graphic.height)
    )
    override var corner2 by corner2Property

    override val resourcePath: String get() = graphic.path()

    override fun draw(modelMatrix: Matrix?) {
        val size = corner2 - corner0
        // The source is the size of the destination, so the texture repeats instead of stretching.
        backend.drawTintedTexture(
            graphic.texture, tint,
            0f, 0f, size.x, size.y,
            corner0.x, corner0.y, size.x, size.y,
            modelMatrix
        )
    }
}
