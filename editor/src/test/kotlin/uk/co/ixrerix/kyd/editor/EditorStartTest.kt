/*
 * Checks what the editor shows when started on a game file, the New Game dialog's validation and
 * result, and that Save writes an edited title. Each test writes the game "Demo" into a fresh
 * temporary folder and calls startEditor, which closes any shown stages first. Results are read
 * back from disk with Editor.loadGame rather than trusted from memory.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.control.TreeView
import uk.co.ixrerix.glok.control.ListView
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.StageDescription
import uk.co.ixrerix.kyd.editor.EditorTestKit.button
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.EditorTestKit.menu
import uk.co.ixrerix.kyd.editor.EditorTestKit.root
import uk.co.ixrerix.kyd.editor.EditorTestKit.shown
import uk.co.ixrerix.kyd.editor.EditorTestKit.startEditor
import uk.co.ixrerix.kyd.editor.EditorTestKit.writeGame
import uk.co.ixrerix.kyd.editor.tabs.GameTab
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class EditorStartTest {

    private val dir = createTempDirectory("kyd").toFile()

    @Test
    fun startWithAGameFile() {
        val view = startEditor(writeGame(File(dir, "Demo")))

        // The window title is the game's title followed by " : Kyd Editor".
        assertEquals("Demo : Kyd Editor", view.stage.title)
        assertTrue(view.stage.isShowing)
        val tree = view.resourcesDock.find<TreeView<Resource>>()
        // The tree's root is the game itself, and its only child is the act "intro" written by
        // writeGame.
        assertEquals(listOf("Demo", "intro"), tree.root!!.let { listOf(it) + it.children }.map { it.value.name })
        val stages = view.stagesDock.find<ListView<StageDescription>>()
        assertEquals(listOf("back", "front"), stages.items.map { it.stageName })
    }

    @Test
    fun newGame() {
        val view = startEditor(writeGame(File(dir, "Demo")))
        val stages = view.stagesDock.find<ListView<StageDescription>>()

        view.menu("File", "New Game…")
        val dialog = shown("New Game").root
        // The folder field starts at the working directory, which is how it is found here, and is
        // pointed at the temporary folder.
        dialog.find<TextField> { it.text == File("").absolutePath }.text = dir.path
        val ok = dialog.button("OK")
        assertTrue(ok.disabled, "an empty name")
        dialog.find<TextField> { it.text == "" }.text = "Demo"
        // writeGame already made dir/Demo, so that name is refused.
        assertTrue(ok.disabled, "the folder exists")
        dialog.find<TextField> { it.text == "Demo" }.text = "Rocks"
        assertFalse(ok.disabled)
        ok.fire()

        // The new game is written as <name>/<name>.kyd under the chosen folder.
        val file = File(dir, "Rocks/Rocks.kyd")
        assertEquals("Rocks", Editor.loadGame(file)!!.title)
        assertEquals(file.path, view.game!!.filePath)
        assertEquals("Rocks : Kyd Editor", view.stage.title)
        // The stages list follows the new game, which has no stage descriptions.
        assertTrue(stages.items.isEmpty())
    }

    @Test
    fun saveWritesTheEditedTitle() {
        val file = writeGame(File(dir, "Demo"))
        val view = startEditor(file)
        val tab = view.openResource(view.game!!) as GameTab
        // The title field is found by its current text, "Demo".
        tab.find<TextField> { it.text == "Demo" }.text = "Space Rocks"

        view.menu("File", "Save")

        assertEquals("Space Rocks", Editor.loadGame(file)!!.title)
    }
}
