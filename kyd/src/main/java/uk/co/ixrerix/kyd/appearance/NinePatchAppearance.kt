/*
 * Draws a nine-patch graphic stretched over the rectangle between corner0 and corner2, tinted by
 * tint. The constructor cuts the source region once into a 3x3 grid of sub-textures using the
 * margins. Each draw splits the target rectangle at the same margins, so corner pieces keep their
 * size, edge pieces stretch along one axis and the center stretches along both.
 */
package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.backend.PartialTexture
import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.kyd.util.Vector2
import uk.co.ixrerix.kyd.vector2Property
import kotlin.math.max
import kotlin.math.min

class NinePatchAppearance(ninePatch: NinePatch) : StretchableAppearance, TintedAppearance {

    override val tintProperty by colorProperty(Color.WHITE)
    override var tint by tintProperty

    override val resourcePath = ninePatch.path()

    private val margins = ninePatch.margins

    /**
     * Puts the pin at the local origin with y pointing up. For a 32x16 graphic pinned at (8,4),
     * corner0 is (-8,4) and corner2 is (24,-12).
     */
    override val corner0Property by vector2Property(Vector2(-ninePatch.pin.x, ninePatch.pin.y))
    override var corner0 by corner0Property

    override val corner2Property by vector2Property(
        Vector2(
            ninePatch.graphicWidth - ninePatch.pin.x,
            ninePatch.pin.y - ninePatch.graphicHeight
        )
    )
    override var corner2 by corner2Property

    private val patches: Array<Array<PartialTexture>>

    init {
        val tex = ninePatch.graphic.texture
        val mar = ninePatch.margins
        val left = ninePatch.graphicLeft.toFloat()
        val top = ninePatch.graphicTop.toFloat()
        // Center size is whatever the margins leave: width 32 with left 4 and right 6 gives cw 22.
        val cw = ninePatch.graphicWidth - mar.left - mar.right
        val ch = ninePatch.graphicHeight - mar.top - mar.bottom

        patches = arrayOf(
            arrayOf(
                PartialTexture(tex, left, top, mar.left, mar.top),
                PartialTexture(tex, left + mar.left, top, cw, mar.top),
                PartialTexture(tex, left + mar.left + cw, top, mar.right, mar.top),
            ),
            arrayOf(
                PartialTexture(tex, left, top + mar.top, mar.left, ch),
                PartialTexture(tex, left + mar.left, top + mar.top, cw, ch),
                PartialTexture(tex, left + mar.left + cw, top + mar.top, mar.right, ch),
            ),
            arrayOf(
                PartialTexture(tex, left, top + mar.top + ch, mar.left, mar.bottom),
                PartialTexture(tex, left + mar.left, top + mar.top + ch, cw, mar.bottom),
                PartialTexture(tex, left + mar.left + cw, top + mar.top + ch, mar.right, mar.bottom)
            )
        )
    }

    override fun draw(modelMatrix: Matrix?) {

        // Using min and max lets the two corners sit in either order.
        val left = min(corner0.x, corner2.x)
        val right = max(corner0.x, corner2.x)
        val top = max(corner0.y, corner2.y)
        val bottom = min(corner0.y, corner2.y)

        // If the rectangle is narrower than left plus right margins, x2 falls left of x1 and the
        // middle column gets a negative width.
        val x1 = left + margins.left
        val x2 = right - margins.right

        val y1 = top - margins.top
        val y2 = bottom + margins.bottom

        val xs = floatArrayOf(left, x1, x2, right)
        val ys = floatArrayOf(top, y1, y2, bottom)

        (0..2).forEach { iy ->
            val y = ys[iy]
            // ys descends from top to bottom, so h is negative for each row whose edges differ.
            // Row 0 is the top margin, matching patches[0], which was cut from the top of the
            // texture.
            val h = ys[iy + 1] - y
            (0..2).forEach { ix ->
                val x = xs[ix]
                val w = xs[ix + 1] - x

                val patch = patches[iy][ix]

                backend.drawTintedTexture(
                    patch.texture, tint, patch.srcX, patch.srcY,
                    patch.imageWidth, patch.imageHeight,
                    x, y, w, h, modelMatrix
                )
            }
        }
    }
}
