// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: 2D affine matrices,
// written from this project's calls.
package uk.co.ixrerix.glok.util

import kotlin.math.cos
import kotlin.math.sin

/**
 * An immutable 2D affine transform acting on column vectors:
 *
 *     | m00 m01 m02 |   | x |
 *     | m10 m11 m12 | * | y |
 *     |  0   0   1  |   | 1 |
 *
 * `a * b` applies b first, then a. `m.translate(..)`, `m.rotate(..)` and `m.scale(..)` are
 * `m * T`, `m * R` and `m * S`. Angles are in radians.
 */
data class Matrix(
    val m00: Float, val m01: Float, val m02: Float,
    val m10: Float, val m11: Float, val m12: Float
) {

    operator fun times(o: Matrix) = Matrix(
        m00 * o.m00 + m01 * o.m10, m00 * o.m01 + m01 * o.m11, m00 * o.m02 + m01 * o.m12 + m02,
        m10 * o.m00 + m11 * o.m10, m10 * o.m01 + m11 * o.m11, m10 * o.m02 + m11 * o.m12 + m12
    )

    fun translate(x: Float, y: Float) = this * translation(x, y)
    fun rotate(radians: Float) = this * rotation(radians)
    fun scale(sx: Float, sy: Float) = this * Companion.scale(sx, sy)
    fun scale(s: Float) = this * Companion.scale(s, s)

    companion object {
        val IDENTITY = Matrix(1f, 0f, 0f, 0f, 1f, 0f)

        fun translation(x: Float, y: Float) = Matrix(1f, 0f, x, 0f, 1f, y)

        fun scale(sx: Float, sy: Float) = Matrix(sx, 0f, 0f, 0f, sy, 0f)

        fun scale(s: Float) = scale(s, s)

        fun rotation(radians: Float): Matrix {
            val c = cos(radians)
            val s = sin(radians)
            return Matrix(c, -s, 0f, s, c, 0f)
        }
    }
}
