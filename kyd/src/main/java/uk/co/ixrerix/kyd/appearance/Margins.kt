package uk.co.ixrerix.kyd.appearance

/**
 * The widths of a nine patch's edges, in pixels.
 */
data class Margins(val top: Float = 0f, val right: Float = 0f, val bottom: Float = 0f, val left: Float = 0f)
