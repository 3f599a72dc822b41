// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: fonts and bitmap fonts,
// written from this project's calls.
package uk.co.ixrerix.glok.text

import uk.co.ixrerix.glok.backend.Texture

enum class FontStyle { PLAIN, BOLD, ITALIC, BOLD_ITALIC }

data class FontIdentifier(val family: String, val size: Float, val style: FontStyle)

/**
 * Where one glyph's origin lies in a bitmap font's texture (x, y), the distances from there out to
 * its edges, and how far the pen moves after it.
 */
data class BitmapGlyphData(
    val x: Float, val y: Float,
    val boundsTop: Float, val boundsRight: Float, val boundsBottom: Float, val boundsLeft: Float,
    val advance: Float
)

class BitmapFont(
    val identifier: FontIdentifier,
    val texture: Texture,
    val glyphDataMap: Map<Char, BitmapGlyphData?>,
    val height: Float,
    val ascent: Float,
    val descent: Float,
    val top: Float,
    val bottom: Float,
    val italicInverseSlope: Float
)
