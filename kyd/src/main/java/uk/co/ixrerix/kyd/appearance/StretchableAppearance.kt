package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.kyd.Vector2Property
import uk.co.ixrerix.kyd.util.Vector2
import kotlin.math.max
import kotlin.math.min

/**
 * This allows an Appearance to be stretched by moving its corners.
 *
 * For example, this is used by [RepeatingPose] so that it can dynamically be stretched.
 */
interface StretchableAppearance : Appearance {

    val corner0Property: Vector2Property

    /**
     * Corners 0 to 3 are anti-clockwise, starting at the bottom-left (noting that the y axis points down).
     * Corner 0 is meant to be at the origin.
     * However, in practice you may use negative coordinates. That is, the top-left corner can
     * have negative x and positive y.
     */
    var corner0: Vector2

    /**
     * Only corner0 and corner2 are stored. Corners 1 and 3 take one coordinate from each.
     */
    val corner1: Vector2
        get() = Vector2(corner2.x, corner0.y)

    val corner2Property: Vector2Property

    var corner2: Vector2

    val corner3: Vector2
        get() = Vector2(corner0.x, corner2.y)

    val resourcePath: String

    override fun localCorners(): List<Vector2> = listOf(corner0, corner1, corner2, corner3)

    /**
     * The corners are returned as stored and are not ordered, so the first may exceed the second
     * on either axis.
     */
    override fun localBounds(): Pair<Vector2, Vector2> = Pair(corner0, corner2)
    // This is supposed to test against the shape (and ignore the bounds).
    // But for our application, the shape fills the bounds,
    // so a quick bounds test is as good as testing the shape
    override fun containsLocalPoint(localPoint: Vector2) =
        !(localPoint.x < min(corner0.x, corner2.x) ||
                localPoint.x > max(corner0.x, corner2.x) ||
                localPoint.y < min(corner0.y, corner2.y) ||
                localPoint.y > max(corner0.y, corner2.y))

    /**
     * Moving corner 1 or 3 changes one coordinate of each stored corner. For example, with corner0
     * (0,0) and corner2 (10,5), moving corner 1 to (12,-1) gives corner0 (0,-1) and corner2
     * (12,5).
     */
    fun moveCorner(corner: Int, newLocalPosition: Vector2) {
        when (corner) {
            0 -> {
                corner0 = newLocalPosition
            }
            1 -> {
                corner0 = Vector2(corner0.x, newLocalPosition.y)
                corner2 = Vector2(newLocalPosition.x, corner2.y)
            }
            2 -> {
                corner2 = newLocalPosition
            }
            3 -> {
                corner0 = Vector2(newLocalPosition.x, corner0.y)
                corner2 = Vector2(corner2.x, newLocalPosition.y)
            }
            else -> throw IllegalArgumentException("corner must be in the range 0..3")
        }
    }

}
