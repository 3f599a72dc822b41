/*
 * Draws a Graphic's whole texture with a tint, placed so the pin sits at the local origin. It
 * answers corner, bounds and hit-test queries in that same local space, where the top edge is at y
 * = pin.y and y decreases downward.
 */
package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.property.boilerplate.ColorProperty
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.util.Vector2

class GraphicAppearance(val graphic: Graphic) : TintedAppearance {

    override val tintProperty: ColorProperty by colorProperty(Color.WHITE)
    override var tint by tintProperty

    /**
     * The source rectangle is the full texture. The destination starts at (-pin.x, pin.y), so the
     * pin maps to the origin and the image extends downward from there.
     */
    override fun draw(modelMatrix: Matrix?) {
        val w = graphic.width.toFloat()
        val h = graphic.height.toFloat()

        // The destination height is negative.
        backend.drawTintedTexture(
            graphic.texture,
            tint,
            0f, 0f, w, h,
            -graphic.pin.x, graphic.pin.y, w, -h,
            modelMatrix
        )
    }

    /**
     * Example: with pin (4, 6) and size 10 x 8, x runs from -4 to 6 and y from 6 down to -2. The
     * corners are listed top-left, top-right, bottom-right, bottom-left.
     */
    override fun localCorners(): List<Vector2> {
        val x1 = -graphic.pin.x
        val x2 = x1 + graphic.width
        val y1 = graphic.pin.y
        val y2 = y1 - graphic.height
        return listOf(
            Vector2(x1, y1),
            Vector2(x2, y1),
            Vector2(x2, y2),
            Vector2(x1, y2)
        )
    }

    /**
     * The first point is the top-left corner and the second is the bottom-right, so the second
     * point has the smaller y.
     */
    override fun localBounds(): Pair<Vector2, Vector2> {
        return Pair(Vector2(-graphic.pin.x, graphic.pin.y), Vector2(-graphic.pin.x + graphic.width, graphic.pin.y - graphic.height))
    }

    override fun containsLocalPoint(localPoint: Vector2): Boolean {
        val fromLeft = localPoint.x + graphic.pin.x
        // The left edge is inclusive and the right edge exclusive. With pin x 4 and width 10,
        // local x -4 is inside but 6 is not.
        if (fromLeft < 0 || fromLeft >= graphic.width) return false

        // This distance is measured downward from the top edge, with the same rule: inclusive at
        // the top, exclusive at the bottom.
        val fromTop = graphic.pin.y - localPoint.y
        return fromTop >= 0 && fromTop < graphic.height
    }
}
