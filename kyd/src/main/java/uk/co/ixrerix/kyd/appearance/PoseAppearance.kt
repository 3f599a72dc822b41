/*
 * Draws a pose's region of its graphic and answers shape queries in local space, where the pin is
 * the origin and y points up. Drawing, bounds, corners and hit tests all put the region's left
 * edge at -pin.x and its top edge at pin.y.
 */
package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.kyd.util.Vector2

/**
 * Draws a pose's region with its pin at the origin and y pointing up.
 */
class PoseAppearance(val pose: Pose) : TintedAppearance {

    override val tintProperty by colorProperty(Color.WHITE)
    override var tint by tintProperty

    override fun draw(modelMatrix: Matrix?) {
        val w = pose.graphicWidth.toFloat()
        val h = pose.graphicHeight.toFloat()
        // The destination starts at (-pin.x, pin.y) with height -h, which matches localBounds:
        // rows run downward from the top edge.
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

    /**
     * For a 2x3 region with pin (1, 1), this gives (-1, 1) and (1, -2).
     */
    override fun localBounds() = Pair(
        Vector2(-pose.pin.x, pose.pin.y),
        Vector2(pose.graphicWidth - pose.pin.x, pose.pin.y - pose.graphicHeight)
    )

    /**
     * Half-open, as for a graphic.
     */
    override fun containsLocalPoint(localPoint: Vector2): Boolean {
        // With pin (1, 1), local (1, 0) gives fromLeft 2, outside a region 2 wide.
        val fromLeft = localPoint.x + pose.pin.x
        val fromTop = pose.pin.y - localPoint.y
        return fromLeft >= 0 && fromLeft < pose.graphicWidth && fromTop >= 0 && fromTop < pose.graphicHeight
    }

}
