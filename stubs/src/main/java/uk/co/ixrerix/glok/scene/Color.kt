// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: colours, written from this
// project's calls.
package uk.co.ixrerix.glok.scene

import kotlin.math.roundToInt

/**
 * Channels run from 0 to 1. Colours compare by value.
 */
data class Color(val red: Float, val green: Float, val blue: Float, val alpha: Float = 1f) {

    /**
     * Keeps the colour and sets its alpha.
     */
    fun opacity(a: Float) = copy(alpha = a)

    private fun hex(f: Float) = (f.coerceIn(0f, 1f) * 255).roundToInt().toString(16).padStart(2, '0')

    /**
     * The colour with its red, green and blue multiplied by [f].
     */
    fun factorBrightness(f: Float) = Color((red * f).coerceIn(0f, 1f), (green * f).coerceIn(0f, 1f), (blue * f).coerceIn(0f, 1f), alpha)

    fun brighter() = factorBrightness(1.4f)

    fun darker() = factorBrightness(0.7f)

    fun toHashRGBA() = "#${hex(red)}${hex(green)}${hex(blue)}${hex(alpha)}"

    /**
     * "#rrggbb" when opaque, otherwise "#rrggbbaa". Both parse back with [get] and [find].
     */
    override fun toString() = if (alpha >= 1f) "#${hex(red)}${hex(green)}${hex(blue)}" else toHashRGBA()

    companion object {
        val WHITE = Color(1f, 1f, 1f)
        val BLACK = Color(0f, 0f, 0f)
        val TRANSPARENT = Color(0f, 0f, 0f, 0f)

        /**
         * Parses "#rgb", "#rgba", "#rrggbb" or "#rrggbbaa"; null for anything else.
         */
        fun find(s: String): Color? {
            val digits = s.trim().removePrefix("#").takeIf { s.trim().startsWith("#") } ?: return null
            if (digits.any { Character.digit(it, 16) < 0 }) return null
            val channels = when (digits.length) {
                3, 4 -> digits.map { Character.digit(it, 16) * 17 }
                6, 8 -> digits.chunked(2).map { it.toInt(16) }
                else -> return null
            }.map { it / 255f }
            return Color(channels[0], channels[1], channels[2], channels.getOrElse(3) { 1f })
        }

        /**
         * Like [find], but throws for text that is not a colour.
         */
        fun get(s: String): Color = find(s) ?: throw IllegalArgumentException("Not a color : '$s'")
    }
}
