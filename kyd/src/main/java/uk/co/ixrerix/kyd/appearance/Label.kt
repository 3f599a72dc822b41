package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.property.boilerplate.floatProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.kyd.util.Vector2

/**
 * Text in a bitmap font. The text's box is placed so that the origin lies at (alignX, alignY) of it:
 * (0, 0) is its bottom left and (1, 1) its top right. Lines are lineHeight font heights apart.
 */
class Label(val font: Font, text: String) : TintedAppearance {

    override val tintProperty by colorProperty(Color.WHITE)
    override var tint by tintProperty

    val textProperty by stringProperty(text)
    var text by textProperty

    val alignXProperty by floatProperty(0.5f)
    var alignX by alignXProperty

    val alignYProperty by floatProperty(0.5f)
    var alignY by alignYProperty

    val lineHeightProperty by floatProperty(1.2f)
    var lineHeight by lineHeightProperty

    private fun lines() = text.split('\n')

    private fun lineWidth(line: String) = line.sumOf { (font.glyphDataMap[it]?.advance ?: 0f).toDouble() }.toFloat()

    private fun lineSpacing() = font.height * lineHeight

    /**
     * The last line sits on the box's bottom; each line before it is one line spacing higher.
     */
    private fun boxHeight() = lineSpacing() * (lines().size - 1) + font.height

    override fun draw(modelMatrix: Matrix?) {
        val (min, max) = localBounds()
        val texture = font.bitmapFont.texture
        lines().forEachIndexed { row, line ->
            var x = min.x + (max.x - min.x - lineWidth(line)) * alignX
            val baseline = max.y - font.ascent - row * lineSpacing()
            for (c in line) {
                val glyph = font.glyphDataMap[c] ?: continue
                // The bounds are distances out from the glyph's origin on the baseline.
                val w = glyph.boundsLeft + glyph.boundsRight
                val h = glyph.boundsTop + glyph.boundsBottom
                backend.drawTintedTexture(
                    texture, tint,
                    glyph.x - glyph.boundsLeft, glyph.y - glyph.boundsTop, w, h,
                    x - glyph.boundsLeft, baseline + glyph.boundsTop, w, -h,
                    modelMatrix
                )
                x += glyph.advance
            }
        }
    }

    /**
     * The lowest corner, then the highest.
     */
    override fun localBounds(): Pair<Vector2, Vector2> {
        val width = lines().maxOf { lineWidth(it) }
        val height = boxHeight()
        val left = -alignX * width
        val bottom = -alignY * height
        return Pair(Vector2(left, bottom), Vector2(left + width, bottom + height))
    }

    override fun localCorners(): List<Vector2> {
        val (min, max) = localBounds()
        return listOf(Vector2(min.x, max.y), max, Vector2(max.x, min.y), min)
    }

    override fun containsLocalPoint(localPoint: Vector2): Boolean {
        val (min, max) = localBounds()
        return localPoint.x >= min.x && localPoint.x < max.x && localPoint.y > min.y && localPoint.y <= max.y
    }

    override fun toString() = "Label '$text'"
}
