/*
 * An immutable 2D point; times applies a Matrix's affine part, with m02 and m12 as the
 * translation.
 */
package uk.co.ixrerix.kyd.util

import uk.co.ixrerix.glok.util.Matrix

data class Vector2(val x: Float, val y: Float) {

    constructor(x: Int, y: Int) : this(x.toFloat(), y.toFloat())

    /**
     * This point transformed by [m].
     */
    operator fun times(m: Matrix) = Vector2(m.m00 * x + m.m01 * y + m.m02, m.m10 * x + m.m11 * y + m.m12)

    operator fun minus(o: Vector2) = Vector2(x - o.x, y - o.y)

    override fun toString() = "($x, $y)"

    companion object {
        val ZERO = Vector2(0f, 0f)
        val ONE = Vector2(1f, 1f)
    }
}
