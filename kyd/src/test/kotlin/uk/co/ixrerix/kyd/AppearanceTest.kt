package uk.co.ixrerix.kyd

import org.junit.jupiter.api.io.TempDir
import org.lwjgl.opengl.GL11
import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.text.BitmapGlyphData
import uk.co.ixrerix.kojak.Json
import uk.co.ixrerix.kojak.JsonObject
import uk.co.ixrerix.kyd.appearance.Appearance
import uk.co.ixrerix.kyd.appearance.Font
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.appearance.GraphicAppearance
import uk.co.ixrerix.kyd.appearance.Label
import uk.co.ixrerix.kyd.appearance.NinePatch
import uk.co.ixrerix.kyd.appearance.NinePatchAppearance
import uk.co.ixrerix.kyd.appearance.NoAppearance
import uk.co.ixrerix.kyd.appearance.Pose
import uk.co.ixrerix.kyd.appearance.PoseAppearance
import uk.co.ixrerix.kyd.appearance.RepeatingGraphic
import uk.co.ixrerix.kyd.appearance.flipBookAnimation
import uk.co.ixrerix.kyd.appearance.page
import uk.co.ixrerix.kyd.json.createGameFromJson
import uk.co.ixrerix.kyd.util.Vector2
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs

class AppearanceTest {

    private fun v(x: Number, y: Number) = Vector2(x.toFloat(), y.toFloat())

    /**
     * The corners (first), the bounds and which of the [points] the appearance contains.
     */
    private fun Appearance.shape(vararg points: Vector2) =
        Triple(localCorners(), localBounds(), points.map { containsLocalPoint(it) })

    @Test
    fun `appearances give their bounds, corners and points, stretch by their corners and take tints`(@TempDir dir: File) {
        val path = PlayFixture.writeGame(dir)
        val game = createGameFromJson(Json.parse(File(path).readText()) as JsonObject, path, backend.fileResources(dir.path), false)

        // The 4x4 graphic with pin (1, 3): its left and top edges are inside, the others outside.
        val graphic = assertIs<GraphicAppearance>((game.find("/dot") as Graphic).appearance())
        assertEquals(
            Triple(listOf(v(-1, 3), v(3, 3), v(3, -1), v(-1, -1)), v(-1, 3) to v(3, -1), listOf(true, false, false, true)),
            graphic.shape(v(-1, 3), v(3, 1), v(1, -1), v(2.9, -0.9))
        )

        // The pose is the 2x3 region at (1, 1) with pin (1, 1).
        val pose = assertIs<PoseAppearance>((game.find("/pose") as Pose).appearance())
        assertEquals(
            Triple(listOf(v(-1, 1), v(1, 1), v(1, -2), v(-1, -2)), v(-1, 1) to v(1, -2), listOf(true, false, false)),
            pose.shape(v(-1, 1), v(1, 0), v(0, -2))
        )

        // The nine patch starts around its 4x4 region with pin (2, 2); its edges are inside.
        val nine = assertIs<NinePatchAppearance>((game.find("/nine") as NinePatch).appearance())
        nine.moveCorner(1, v(5, 3))
        assertEquals(
            Triple(listOf(v(-2, 3), v(5, 3), v(5, -2), v(-2, -2)), v(-2, 3) to v(5, -2), listOf(true, false)),
            nine.shape(v(5, -2), v(5.1, 0))
        )
        assertFailsWith<IllegalArgumentException> { nine.moveCorner(4, v(0, 0)) }

        // A repeating graphic given to an actor keeps the actor's old bounds and tint.
        val actor = Actor(Stage())
        actor.appearance = nine
        actor.appearance.tintIfAvailable = Color.get("#ff0000")
        (game.find("/dot") as Graphic).repeating = true
        (game.find("/dot") as Graphic).run { appearance(); texture.bind() } // As an .act gives it: the texture repeats.
        assertEquals(GL11.GL_REPEAT, GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S))
        val repeating = assertIs<RepeatingGraphic>((game.find("/dot") as Graphic).appearanceForActor(actor))
        repeating.moveCorner(3, v(-4, -6))
        assertEquals(v(-4, 3) to v(5, -6), repeating.localBounds())
        assertEquals(Color.get("#ff0000"), repeating.tintIfAvailable)

        // Two lines, "AB" (10 wide) and "A" (6 wide), 12 apart in a font 10 high, centred.
        val font = Font(game, "font").apply { height = 10f }
        font.glyphDataMap['A'] = BitmapGlyphData(0f, 0f, 0f, 6f, 10f, 0f, 6f)
        font.glyphDataMap['B'] = BitmapGlyphData(0f, 0f, 0f, 4f, 10f, 0f, 4f)
        val label = Label(font, "AB\nA")
        assertEquals(
            Triple(listOf(v(-5, 11), v(5, 11), v(5, -11), v(-5, -11)), v(-5, -11) to v(5, 11), listOf(true, false, false)),
            label.shape(v(-5, 11), v(5, 0), v(0, -11))
        )
        label.alignX = 1f
        label.alignY = 1f
        assertEquals(v(-10, -22) to v(0, 0), label.localBounds())

        // Tints: a flip book tints its current page; an untinted appearance ignores a tint.
        val book = flipBookAnimation { it.page(graphic, 1f) }
        book.tintIfAvailable = Color.get("#00ff00")
        assertEquals(Color.get("#00ff00"), graphic.tint)
        NoAppearance.tintIfAvailable = Color.get("#00ff00")
        assertEquals(Color.WHITE, NoAppearance.tintIfAvailable)
    }
}
