// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: system fonts, and bitmap
// fonts rendered with java.awt into a texture. Written from this project's calls.
package uk.co.ixrerix.glok.text

import uk.co.ixrerix.glok.backend.Texture
import java.awt.GraphicsEnvironment
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import kotlin.math.ceil
import kotlin.math.sqrt
import java.awt.Font as AwtFont

class Font private constructor(val identifier: FontIdentifier) {

    internal val awtFont: AwtFont = AwtFont(identifier.family, awtStyle(identifier.style), 1).deriveFont(identifier.size)

    fun italic() = create(identifier.size, if (identifier.style == FontStyle.BOLD) FontStyle.BOLD_ITALIC else FontStyle.ITALIC, identifier.family)

    companion object {
        fun create(size: Float, style: FontStyle, family: String) = Font(FontIdentifier(family, size, style))

        fun allFontFamilies(): Collection<String> =
            GraphicsEnvironment.getLocalGraphicsEnvironment().availableFontFamilyNames.toList()

        private fun awtStyle(style: FontStyle) = when (style) {
            FontStyle.PLAIN -> AwtFont.PLAIN
            FontStyle.BOLD -> AwtFont.BOLD
            FontStyle.ITALIC -> AwtFont.ITALIC
            FontStyle.BOLD_ITALIC -> AwtFont.BOLD or AwtFont.ITALIC
        }
    }
}

class BitmapFontBuilder internal constructor() {
    internal var paddingX = 0
    internal var paddingY = 0
    internal val glyphs = sortedSetOf<Char>()

    /**
     * Space left between glyph cells in the texture.
     */
    fun padding(x: Int, y: Int) {
        paddingX = x
        paddingY = y
    }

    fun includeGlyphs(chars: Set<Char>) {
        glyphs.addAll(chars)
    }
}

/**
 * The glyphs of a font built with none included: codes 32 to 255 (which hold most extra symbols
 * too), the currency symbols of U+20A0..U+20CF, and '…'.
 */
private val DEFAULT_GLYPHS = (' '..'\u00ff') +
    ('\u20a0'..'\u20cf').filter { Character.getType(it) == Character.CURRENCY_SYMBOL.toInt() } + '…'

/**
 * Draws each glyph of the font in a grid of equal cells, [BitmapFontBuilder.padding] apart, on a
 * transparent texture. A glyph's (x, y) is its origin on the baseline in the texture; its bounds
 * are the distances from that point out to the glyph's edges (top above, bottom below, left, right).
 */
fun createBitmapFont(id: FontIdentifier, block: BitmapFontBuilder.() -> Unit): BitmapFont {
    val builder = BitmapFontBuilder().apply(block)
    val awtFont = Font.create(id.size, id.style, id.family).awtFont
    val scratch = BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
    val metrics = scratch.getFontMetrics(awtFont)
    val chars = builder.glyphs.ifEmpty { DEFAULT_GLYPHS }.filter { awtFont.canDisplay(it) && !it.isISOControl() }

    val cellWidth = (chars.maxOfOrNull { metrics.charWidth(it) } ?: 1).coerceAtLeast(1) + builder.paddingX
    val cellHeight = metrics.height.coerceAtLeast(1) + builder.paddingY
    val columns = ceil(sqrt(chars.size.toDouble())).toInt().coerceAtLeast(1)
    val rows = ((chars.size + columns - 1) / columns).coerceAtLeast(1)
    val image = BufferedImage(columns * cellWidth, rows * cellHeight, BufferedImage.TYPE_INT_ARGB)

    val glyphData = mutableMapOf<Char, BitmapGlyphData?>()
    image.createGraphics().apply {
        setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON)
        font = awtFont
        color = java.awt.Color.WHITE
        chars.forEachIndexed { i, c ->
            val x = (i % columns) * cellWidth + builder.paddingX / 2
            val y = (i / columns) * cellHeight + builder.paddingY / 2 + metrics.ascent
            drawString(c.toString(), x, y)
            val advance = metrics.charWidth(c).toFloat()
            glyphData[c] = BitmapGlyphData(
                x.toFloat(), y.toFloat(),
                metrics.ascent.toFloat(), advance, metrics.descent.toFloat(), 0f, advance
            )
        }
        dispose()
    }
    scratch.dispose()

    val texture = Texture(image.width, image.height, image.getRGB(0, 0, image.width, image.height, null, 0, image.width))
    val italicSlope = if (id.style == FontStyle.ITALIC || id.style == FontStyle.BOLD_ITALIC) 0.2f else 0f
    return BitmapFont(
        id, texture, glyphData, metrics.height.toFloat(),
        metrics.ascent.toFloat(), metrics.descent.toFloat(),
        metrics.ascent.toFloat(), metrics.descent.toFloat(), italicSlope
    )
}
