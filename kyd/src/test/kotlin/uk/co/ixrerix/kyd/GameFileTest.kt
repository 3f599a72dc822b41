/*
 * Checks that a game built by GameFixture survives a save and load unchanged. The reloaded game
 * writes exactly the same JSON text, and nothing is written to System.err. Its settings,
 * appearance resources, role attributes, includes, link, renames and pick groups all come back.
 * The saved file is then read again with editor = false to show that pick groups are skipped for
 * play.
 */
package uk.co.ixrerix.kyd

import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.glok.text.FontStyle
import uk.co.ixrerix.kyd.appearance.Font
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.appearance.NinePatch
import uk.co.ixrerix.kyd.appearance.Pose
import uk.co.ixrerix.kyd.util.Vector2
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame
import kotlin.test.assertTrue

class GameFileTest {

    /**
     * JUnit gives each test run a fresh folder; GameFixture writes the PNGs and test.kyd into it.
     */
    @TempDir
    lateinit var dir: File

    @Test
    fun saveAGameAndLoadItBack() {
        val original = GameFixture.buildGame(dir)
        val text = GameFixture.gameText(original)
        // Only the save and load are captured, so any warning logged while reading the file fails
        // the empty-string check below.
        val (game, errors) = captureErr { GameFixture.saveAndLoad(original) }
        assertEquals("", errors)

        // The loaded game writes the same JSON again.
        assertEquals(text, GameFixture.gameText(game))

        assertEquals("test", game.name)
        assertEquals("Test Game", game.title)
        assertEquals(SizeConstraint.LETTERBOX, game.sizeConstraint)
        assertEquals(Vector2(0.25f, 0.75f), game.viewPinRatio)
        assertEquals(listOf("back", "main", "front"), game.stageDescriptions.map { it.stageName })
        assertEquals(false, game.stageDescriptions[2].linked)

        val hero = game.find("/art/hero") as Graphic
        assertEquals(16, hero.width)
        assertEquals(Vector2(2f, 3f), hero.pin)
        assertTrue(hero.repeating)
        assertEquals(5, hero.atlasGrid!!.poseHeight)
        val walk = game.find("/art/hero/walk") as Pose
        // assertSame rather than assertEquals: the pose's ".." graphic path must resolve to the
        // very Graphic object loaded at /art/hero.
        assertSame(hero, walk.graphic)
        assertEquals(8, walk.graphicWidth)
        val panel = game.find("/art/panel") as NinePatch
        assertSame(hero, panel.graphic)
        assertEquals(4f, panel.margins.left)

        val font = game.find("/art/f") as Font
        assertEquals(FontStyle.BOLD, font.style)
        assertEquals(7f, font.glyphDataMap.getValue('A').advance)
        assertEquals(16, font.bitmapFont.texture.width)

        val role = game.find("/player") as Role
        // The keys must come back in the order buildGame set them, so a reader that lost insertion
        // order fails here.
        assertEquals(listOf("who", "next", "lives", "speed", "brave", "home"), role.attributes.keys.toList())
        assertEquals(AttributeMeaning.ACT, role.attributes.getValue("next").meaning)
        assertEquals(listOf(AttributeType.STRING, AttributeType.STRING, AttributeType.INT, AttributeType.FLOAT,
            AttributeType.BOOLEAN, AttributeType.VECTOR2), role.attributes.values.map { it.type })
        assertEquals(Vector2(4f, 5f), role.attributes.getValue("home").value)

        assertEquals(listOf("common", "/other"), (game.find("/intro") as ActResource).includeActPaths)
        // Looking up the link yields the Graphic it points at, not the Link itself.
        assertSame(hero, game.find("/heroLink"))
        assertEquals(mapOf("/pictures" to "/art"), game.renamedPaths)
        assertEquals("/player", game.pickGroups.single().picks.single().resourcePath)

        // Pick groups are read only when loading for the editor.
        val forPlay = GameFixture.load(File(game.filePath), editor = false)
        assertTrue(forPlay.pickGroups.isEmpty())
        // The editor-loaded game keeps its pick group, so loading for play did not touch it.
        assertTrue(game.pickGroups.single().picks.single().showLabel)
    }
}
