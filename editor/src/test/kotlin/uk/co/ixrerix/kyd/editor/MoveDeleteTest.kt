/*
 * Covers the resource tree's Move / Rename and Delete commands on a "Demo" game in a fresh
 * temporary folder. Both are reached from a resource's popup menu and finished in a dialog found
 * by its title. Checks look at the game's tree, the files on disk, the open tabs and the game as
 * saved and reread, including the link or renamed path that a move leaves behind.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.CheckBox
import uk.co.ixrerix.glok.control.Switch
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.kyd.Folder
import uk.co.ixrerix.kyd.Link
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.appearance.Font
import uk.co.ixrerix.kyd.editor.EditorTestKit.button
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.EditorTestKit.menu
import uk.co.ixrerix.kyd.editor.EditorTestKit.root
import uk.co.ixrerix.kyd.editor.EditorTestKit.shown
import uk.co.ixrerix.kyd.editor.EditorTestKit.startEditor
import uk.co.ixrerix.kyd.editor.EditorTestKit.writeGame
import uk.co.ixrerix.kyd.editor.WindowKit.field
import uk.co.ixrerix.kyd.editor.WindowKit.popup
import uk.co.ixrerix.kyd.editor.nodes.PathField
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class MoveDeleteTest {

    private val dir = File(createTempDirectory("kyd").toFile(), "Demo")
    private val file = writeGame(dir)
    private val view = startEditor(file)
    private val game = view.game!!
    private val intro = game.findUnresolved("/intro")!!

    /**
     * Fills the Move / Rename dialog and presses OK. When OK fails, the dialog stays shown and the
     * caller must close it.
     */
    private fun move(resource: Resource, name: String, parent: String, link: Boolean = false) {
        view.popup(resource, "Move / Rename…")
        val dialog = shown("Move / Rename Resource").root
        dialog.field<TextField>("New Name").text = name
        dialog.field<PathField>("Parent").path = parent
        // Firing flips the switch once, asking for a Link to be left at the old path.
        if (link) dialog.field<Switch>("Replace by a Link?").fire()
        dialog.button("OK").fire()
    }

    @Test
    fun moveLeavesALinkToTheMovedResource() {
        game.add(Folder(game, "levels"))

        move(intro, "first", "/levels", link = true)

        // The moved resource is the same object at its new path, and its act file moves with it.
        assertSame(intro, game.findUnresolved("/levels/first"))
        assertTrue(File(dir, "levels/first.act").isFile)
        assertFalse(File(dir, "intro.act").exists())
        assertSame(intro, (game.findUnresolved("/intro") as Link).linkedResource)
        view.menu("File", "Save")
        // When reread after saving, the old path "/intro" leads through the link to the resource
        // now named "first".
        assertEquals("first", Editor.loadGame(file)!!.find("/intro")!!.name)
    }

    @Test
    fun renameIsRecordedWithTheNewPathAndSaved() {
        val art = Folder(game, "art").also { game.add(it) }
        game.add(Folder(game, "gfx"))
        // An empty file inside art's folder shows that the folder's contents move along with it.
        File(dir, "art/ship.png").apply { parentFile.mkdirs() }.writeText("")

        move(art, "sprites", "/nowhere")
        // The parent "/nowhere" does not exist, so the dialog stays open. It is closed so that
        // shown() finds the next dialog.
        assertTrue(shown("Move / Rename Resource").isShowing, "no such parent")
        shown("Move / Rename Resource").close()
        move(art, "sprites", "/gfx")

        assertSame(art, game.findUnresolved("/gfx/sprites"))
        assertTrue(File(dir, "gfx/sprites/ship.png").exists())
        view.menu("File", "Save")
        val saved = Editor.loadGame(file)!!
        // The rename is recorded from the old path to the new one. resolvePath maps paths below
        // it: "/art/ship.png" becomes "/gfx/sprites/ship.png".
        assertEquals(mapOf("/art" to "/gfx/sprites"), saved.renamedPaths)
        assertEquals("/gfx/sprites/ship.png", saved.resolvePath("/art/ship.png"))

        val sign = Font(game, "sign").also { game.add(it) }
        File(dir, "sign.png").writeText("")
        // Renaming the font "sign" to "notice" renames sign.png to notice.png.
        move(sign, "notice", "/")
        assertTrue(File(dir, "notice.png").exists(), "a font's PNG follows its name")
    }

    @Test
    fun deleteRemovesTheResourceAndTheTickedFileAndFolder() {
        // A folder named like the act sits beside intro.act, so both delete options apply.
        File(dir, "intro/notes.txt").apply { parentFile.mkdirs() }.writeText("")
        // The tab is opened so the test can show that Delete closes it.
        view.openResource(intro)

        view.popup(intro, "Delete…")
        val dialog = shown("Delete Resource : intro").root
        // Both boxes are ticked, so both the act file and the folder are removed.
        dialog.field<CheckBox>("Delete intro.act too?").fire()
        dialog.field<CheckBox>("Delete folder intro and all its contents?").fire()
        dialog.button("Delete").fire()

        assertNull(game.findUnresolved("/intro"))
        assertTrue(view.tabPane.tabs.isEmpty())
        assertFalse(File(dir, "intro.act").exists())
        assertFalse(File(dir, "intro").exists())
    }
}
