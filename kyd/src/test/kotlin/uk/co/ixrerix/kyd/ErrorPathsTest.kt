/*
 * Checks how loading and editing fail. Missing keys, unknown versions, duplicate names and bad
 * renames throw IllegalArgumentException with a message that names the path. Unresolved roles and
 * appearances are only logged. Unknown enum names fall back to defaults.
 */
package uk.co.ixrerix.kyd

import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.text.FontStyle
import uk.co.ixrerix.kojak.Json
import uk.co.ixrerix.kojak.JsonObject
import uk.co.ixrerix.kyd.appearance.Font
import uk.co.ixrerix.kyd.appearance.NoAppearance
import uk.co.ixrerix.kyd.json.createActFromJson
import uk.co.ixrerix.kyd.json.createGameFromJson
import java.io.File
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertSame
import kotlin.test.assertTrue

class ErrorPathsTest {

    @TempDir
    lateinit var dir: File

    private fun json(text: String) = Json.parse(text) as JsonObject

    /**
     * Loads in editor mode; createGameFromJson also calls resolveReferences on every resource and
     * logs each failure.
     */
    private fun load(text: String) = createGameFromJson(json(text), File(dir, "t.kyd").path, backend.fileResources(dir.path), true)

    /**
     * Builds a minimal game; extra goes before "children" and must end with its own comma, as on
     * the sizeConstraint line.
     */
    private fun game(children: String = "{}", extra: String = "") =
        load("""{"version": "1", "title": "T", $extra "children": $children}""")

    /**
     * Requires an IllegalArgumentException from block and returns its message for the content
     * checks.
     */
    private fun refused(block: () -> Unit) = assertFailsWith<IllegalArgumentException> { block() }.message!!

    @Test
    fun missingRequiredKeysAndUnknownVersions() {
        assertContains(refused { load("""{"version": "1"}""") }, "'title' is missing")
        // The message comes from getRequiredString or getName and names the parent's path: "/" for
        // the game, "/a" for the folder.
        assertContains(refused { game("""{"graphics": [{"name": "g"}]}""") }, "'filename' is missing in /")
        assertContains(refused { game("""{"folders": [{"name": "a", "children": {"roles": [{}]}}]}""") },
            "A child of /a has no name")
        assertContains(refused { load("""{"version": "9", "title": "T"}""") }, "Unknown game file version '9'")
        // With no "version" key, getString's default "" is the version reported.
        assertContains(refused { createActFromJson(game(), json("{}")) }, "Unknown act file version ''")
    }

    @Test
    fun unknownRoleOrAppearanceIsLoggedAndLoadsAsNoAppearance() {
        // A role whose initialAppearance cannot be found still loads; only the warning is logged.
        val (game, gameLog) = captureErr { game("""{"roles": [{"name": "ghost", "initialAppearance": "nowhere"}]}""") }
        assertContains(gameLog, "Role /ghost : Failed to find appearance : nowhere")

        val (act, actLog) = captureErr {
            createActFromJson(game, json("""{"version": "1", "stages": [{"name": "main", "actors": [
                {"role": "/nobody"}, {"appearance": "/nothing"}, {"role": "/ghost"}]}]}"""))
        }
        val actors = act.stages.single().actors
        // Each failed lookup leaves NoAppearance, but the role /ghost that was found is still
        // attached.
        actors.forEach { assertSame(NoAppearance, it.appearance) }
        assertSame(game.find("/ghost"), actors[2].role)
        assertContains(actLog, "Role not found : '/nobody'")
        assertContains(actLog, "Appearance not found : '/nothing'")
        // The role's own failed appearance is reported again when the act loads, naming the role
        // it came from.
        assertContains(actLog, "Appearance not found : 'nowhere' (from /ghost)")
    }

    @Test
    fun unknownSizeConstraintAndFontStyleFallBack() {
        GameFixture.png(File(dir, "f.png"))
        val game = game("""{"fonts": [{"name": "f", "style": "WAVY"}]}""", """"sizeConstraint": "HUGE",""")
        // Neither "HUGE" nor "WAVY" is a known name, so the defaults NONE and PLAIN are used and
        // no exception is thrown.
        assertEquals(SizeConstraint.NONE, game.sizeConstraint)
        assertEquals(FontStyle.PLAIN, (game.find("/f") as Font).style)
    }

    @Test
    fun duplicateChildName() {
        // Names clash across kinds: a folder and an act under one parent cannot share a name.
        assertContains(refused { game("""{"folders": [{"name": "a"}], "acts": [{"name": "a"}]}""") },
            "Child 'a' already exists")
        val game = game("""{"folders": [{"name": "a"}]}""")
        assertContains(refused { game.add(Folder(game, "a")) }, "Child 'a' already exists")
    }

    @Test
    fun renameRefusals() {
        val game = game("""{"folders": [{"name": "a", "children": {"folders": [{"name": "inner"}]}}, {"name": "b"}]}""")
        val a = game.find("/a")!!
        val inner = game.find("/a/inner")!!
        // A Resource of no concrete kind, added under the game so that renaming it is refused.
        val odd = object : Resource {
            override val name = "odd"
            override val parent = game
            override val resourceType = ResourceType.FOLDER
            override fun game() = game
            override fun path() = "/odd"
            override fun dangerousRename(newName: String) {}
        }
        game.add(odd)

        assertContains(refused { game.rename(inner, "x") }, "Resource is not my child")
        assertContains(refused { game.rename(a, "b") }, "Child 'b' already exists")
        assertContains(refused { game.rename(odd, "even") }, "Child cannot be renamed")
        assertSame(odd, game.find("/odd"))

        // The same name is a no-op, even for another parent's child.
        game.rename(inner, "inner")
        game.rename(a, "a")
        assertSame(inner, game.find("/a/inner"))

        // Renaming a folder moves everything below it: inner's path follows, and the old path
        // finds nothing.
        game.rename(a, "c")
        assertEquals("/c/inner", inner.path())
        assertSame(inner, game.find("/c/inner"))
        assertTrue(game.find("/a") == null)
    }
}
