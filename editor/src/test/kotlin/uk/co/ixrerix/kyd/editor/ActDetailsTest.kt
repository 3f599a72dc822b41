/*
 * Drives the act editor's details panel from start to finish, using an ActFixture over a temporary
 * folder. It places and nudges one actor, edits the title, director type, background colour and
 * included act paths, and applies. It then reopens the act, edits the custom director property and
 * saves again. Each result is checked by loading the act or game back from disk, so the assertions
 * cover what was written and not only the editor's state.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.ColorButton
import uk.co.ixrerix.glok.control.IntSpinner
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.property.boilerplate.intProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.kyd.ActResource
import uk.co.ixrerix.kyd.Director
import uk.co.ixrerix.kyd.KydTypeRegistry
import uk.co.ixrerix.kyd.editor.EditorTestKit.button
import uk.co.ixrerix.kyd.editor.EditorTestKit.descendants
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.EditorTestKit.menu
import uk.co.ixrerix.kyd.editor.nodes.PathField
import uk.co.ixrerix.kyd.editor.nodes.TypeChoice
import uk.co.ixrerix.kyd.editor.tabs.ActEditor
import uk.co.ixrerix.kyd.editor.tabs.ActTab
import uk.co.ixrerix.kyd.util.Custom
import uk.co.ixrerix.kyd.util.Vector2
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals

/**
 * A director with one custom property.
 */
class Boss : Director {
    @Custom val levelProperty by intProperty(1)
}

class ActDetailsTest {

    init {
        // Registering the type under the class name lets the act loaded back from disk create a
        // Boss, which the cast in the last part relies on.
        KydTypeRegistry.registerDirectorType(Boss::class.java.name) { Boss() }
    }

    private val act = ActFixture(createTempDirectory("kyd").toFile())

    private val actFile get() = File(act.file.parentFile, "intro.act")

    @Test
    fun editTheDetailsAndSaveTheAct() {
        act.chooseStage("back")
        act.choosePick("box")
        act.press(10f, 20f)
        // One RIGHT press moves the new actor by 1, from x 10 to x 11, which the saved position
        // below checks.
        act.key(Key.RIGHT)

        act.editor.button("Details").fire()
        val details = act.tab.content!!
        details.find<TextField> { it.text == "Intro" }.text = "Opening"
        details.find<TypeChoice>().inner.fire()
        details.find<MenuItem> { it.text == "Boss" }.fire()
        details.find<ColorButton>().color = Color(0f, 0f, 1f)
        assertEquals(Color(0f, 0f, 1f), act.actView.backgroundColor)
        // Two "+" presses add two path fields, which are set to /part0 and /part1. The "-" press
        // then removes one, leaving only /part1, as the last assertion expects.
        details.button("+").fire()
        details.button("+").fire()
        details.descendants().filterIsInstance<PathField>().forEachIndexed { i, field -> field.path = "/part$i" }
        details.button("-").fire()
        details.button("Apply").fire()

        val saved = Editor.loadAct(actFile)
        assertEquals("Opening", saved.title)
        assertEquals(Color(0f, 0f, 1f), saved.backgroundColor)
        assertEquals(Vector2(11f, 20f), saved.stages.first { it.name == "back" }.actors.single().position)

        // Closing and reopening the tab means the second edit goes through an editor built again
        // from the game's resources.
        act.view.menu("File", "Close Tab")
        val tab = act.view.openResource(act.game.find("/intro")!!) as ActTab
        tab.find<ActEditor>().button("Details").fire()
        // Only the spinner's value is set, with no Apply press, yet File > Save still writes it,
        // as the check for level 3 shows.
        tab.content!!.find<IntSpinner>().valueProperty.value = 3
        act.view.menu("File", "Save")

        assertEquals(3, (Editor.loadAct(actFile).director as Boss).levelProperty.value)
        assertEquals(listOf("/part1"), (Editor.loadGame(act.file)!!.find("/intro") as ActResource).includeActPaths)
    }
}
