/*
 * Builds a bitmap font through FontTab and checks it against the chosen settings, the PNG it
 * writes beside the game file, and what a save and reread keeps. The font resource is added to the
 * game and opened with Editor.openResource. The tab's rows are found by their labels and filled
 * in, and Build then fills the resource's metrics and glyph map from the built font. A second tab
 * made from the same font checks that the tab starts from the font's values and that an empty
 * character list falls back to a default set.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.ChoiceBox
import uk.co.ixrerix.glok.control.FloatSpinner
import uk.co.ixrerix.glok.control.IntSpinner
import uk.co.ixrerix.glok.control.TextArea
import uk.co.ixrerix.glok.text.BitmapGlyphData
import uk.co.ixrerix.glok.text.FontStyle
import uk.co.ixrerix.kyd.appearance.Font
import uk.co.ixrerix.kyd.editor.EditorTestKit.button
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.EditorTestKit.startEditor
import uk.co.ixrerix.kyd.editor.EditorTestKit.writeGame
import uk.co.ixrerix.kyd.editor.tabs.FontTab
import java.io.File
import javax.imageio.ImageIO
import kotlin.io.path.createTempDirectory
import kotlin.math.roundToInt
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

/**
 * Needs OpenGL: run under xvfb-run.
 */
class FontTabTest {

    private val dir = createTempDirectory("kyd").toFile()

    @Test
    fun buildMakesTheFontAndWritesItsPng() {
        val view = startEditor(writeGame(File(dir, "Demo")))
        val font = Font(view.game!!, "title").also { view.game!!.add(it) }
        val tab = Editor.openResource(font)!!

        tab.row("Font").run {
            // The Font row holds two choice boxes, family then style, destructured in that order,
            // and one float spinner for the size.
            val (family, style) = all<ChoiceBox<Any>>()
            family.value = "SansSerif"
            find<FloatSpinner>().value = 4f
            style.value = FontStyle.BOLD
        }
        tab.row("Spacing between glyphs").all<IntSpinner>().let { (x, y) -> x.value = 3; y.value = 0 }
        // The padding spinners are in the order top, right, bottom, left, and get 1, 2, 3 and 4.
        tab.row("Padding around glyphs").all<IntSpinner>().zip(listOf(1, 2, 3, 4)).forEach { (s, v) -> s.value = v }
        tab.row("Extra Advance / Height").all<IntSpinner>()[0].value = 1
        tab.button("Digits").fire()
        tab.button("A..Z").fire()
        // Each button appends its characters to the text area in click order.
        assertEquals(FontTab.DIGITS + FontTab.AtoZ, tab.find<TextArea>().text)

        tab.button("Build").fire()

        val built = font.bitmapFont
        assertEquals(8f, built.identifier.size)
        // The resource's metrics are copied from the built font.
        assertEquals(listOf(built.height, built.ascent, built.descent), listOf(font.height, font.ascent, font.descent))
        assertEquals((('0'..'9') + ('A'..'Z')).toSet(), font.glyphDataMap.keys)
        val a = built.glyphDataMap['A']!!
        // Worked example: for 'A', the stored bounds are the built ones widened by the padding
        // (top +1, right +2, bottom +3, left +4), the advance grows by the extra advance of 1, and
        // x and y are unchanged.
        assertEquals(BitmapGlyphData(a.x, a.y, a.boundsTop + 1, a.boundsRight + 2, a.boundsBottom + 3, a.boundsLeft + 4, a.advance + 1), font.glyphDataMap['A'])
        val png = ImageIO.read(File(dir, "Demo/title.png"))
        val texture = built.texture
        assertEquals(listOf(texture.width, texture.height), listOf(png.width, png.height))
        // Guards against an all-zero image, which would also match an empty texture.
        assertTrue((0 until png.width).any { x -> (0 until png.height).any { y -> png.getRGB(x, y) != 0 } })
        for (y in 0 until png.height) for (x in 0 until png.width) {
            val c = texture.colorAt(x, y)
            // Packs alpha, red, green and blue into one int, high byte first, each channel scaled
            // to 0..255 and rounded, to compare with getRGB.
            val argb = listOf(c.alpha, c.red, c.green, c.blue).fold(0) { p, f -> (p shl 8) or (f * 255).roundToInt() }
            assertEquals(argb, png.getRGB(x, y), "pixel $x, $y")
        }

        // saveAndRead writes the game and returns the resource at that path as read back.
        with(view.saveAndRead("/title") as Font) {
            assertEquals(listOf(3, 1, 1, 2, 3, 4, 1), listOf(spacingX, spacingY, paddingTop, paddingRight, paddingBottom, paddingLeft, extraAdvance))
            assertEquals(listOf("SansSerif", FontStyle.BOLD), listOf(family, style))
            assertEquals(font.glyphDataMap, glyphDataMap)
        }

        // Reopened, the tab starts from the font; built with no characters, it has the default ones.
        val reopened = FontTab(font)
        // The reopened tab's padding spinners start from the font's stored values.
        assertEquals(listOf(1, 2, 3, 4), reopened.row("Padding around glyphs").all<IntSpinner>().map { it.value })
        assertEquals(font.glyphDataMap.keys, reopened.find<TextArea>().text.toSet())
        reopened.find<TextArea>().text = ""
        // With an empty text area, Build uses a default set that includes the space, 'é' and '€'.
        reopened.button("Build").fire()
        assertTrue(font.glyphDataMap.keys.containsAll(listOf(' ', 'é', '€')))
    }
}
