/*
 * Exercises the File, Edit and Docks menus of an editor started on a fresh "Demo" game for each
 * test: save, reload, closing tabs, preferences, dock toggles and boilerplate generation. Menus
 * are driven through MainView.menu, and results are checked on the tab pane, the docks and the
 * files on disk.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.kyd.NoBehaviour
import uk.co.ixrerix.kyd.KydTypeRegistry
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.EditorTestKit.menu
import uk.co.ixrerix.kyd.editor.EditorTestKit.startEditor
import uk.co.ixrerix.kyd.editor.EditorTestKit.writeGame
import uk.co.ixrerix.kyd.editor.tabs.ActTab
import uk.co.ixrerix.kyd.editor.tabs.SettingsTab
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotSame
import kotlin.test.assertSame
import kotlin.test.assertTrue

class GameCommandsTest {

    private val dir = createTempDirectory("kyd").toFile()
    private val file = writeGame(File(dir, "Demo"))
    private val view = startEditor(file)
    /**
     * A getter, so it looks in the current game each time; after Reload replaces view.game it
     * finds the reloaded act.
     */
    private val intro get() = view.game!!.findUnresolved("/intro")!!

    @Test
    fun saveStopsAtATabThatFailsToSave() {
        val gameTab = view.openResource(view.game!!)!!
        gameTab.find<TextField> { it.text == "Demo" }.text = "Space Rocks"
        val actTab = view.openResource(intro)!!
        // The act's file can't be written over a folder.
        File(dir, "Demo/intro.act").apply { delete(); mkdir() }
        // The game tab is selected first, so the assertion below shows that Save moved the
        // selection to the act tab.
        view.tabPane.selection.selectedItem = gameTab

        view.menu("File", "Save")

        assertSame(actTab, view.tabPane.selection.selectedItem)
        // Saving stopped at the failing tab, so the game file still holds the old title.
        assertEquals("Demo", Editor.loadGame(file)!!.title)
    }

    @Test
    fun reloadReadsTheGameAgainAndReopensItsTabs() {
        val old = view.game!!
        view.openResource(intro)

        view.menu("File", "Reload")

        // Reload reads the game into a new object, yet the act tab reopens on that game's "intro".
        assertNotSame(old, view.game)
        assertSame(intro, (view.tabPane.tabs.single() as ActTab).resource)
    }

    @Test
    fun closeTab() {
        view.openResource(intro)
        view.menu("File", "Close Tab")
        assertTrue(view.tabPane.tabs.isEmpty())
    }

    @Test
    fun preferencesOpenOneSettingsTab() {
        view.menu("Edit", "Preferences")
        view.openResource(intro)
        view.menu("Edit", "Preferences")

        // The second Preferences brings back the existing settings tab instead of adding one, even
        // with another tab opened in between.
        assertEquals(1, view.tabPane.tabs.count { it is SettingsTab })
        assertTrue(view.tabPane.selection.selectedItem is SettingsTab)
    }

    @Test
    fun dockTogglesFlipTheirDocks() {
        val docks = mapOf(
            "Resources" to view.resourcesDock, "Attributes" to view.attributesDock, "Picker" to view.pickerDock,
            "Stages" to view.stagesDock, "Node Inspector" to view.inspectorDock
        )
        // Each dock is toggled twice: the first toggle hides it and the second shows it again.
        for ((item, dock) in docks) {
            view.menu("Docks", item)
            assertFalse(dock.visible, item)
            view.menu("Docks", item)
            assertTrue(dock.visible, item)
        }
    }

    @Test
    fun generateBoilerplateListsTheGamesTypesAndKeepsMain() {
        // The registered name is what the generated registration file must list.
        KydTypeRegistry.registerBehaviourType("demo.Spin") { NoBehaviour }
        val src = File(dir, "Demo/src/jsMain/kotlin")

        view.menu("File", "Generate Boilerplate")

        val types = File(src, "RegisterTypes.kt").readText()
        assertTrue("registerBehaviourType( \"demo.Spin\") { demo.Spin() }" in types, types)
        // After the first brace, no name from the engine's own package appears, so only the game's
        // types are registered.
        assertFalse("uk.co.ixrerix.kyd" in types.substringAfter("{"), types)
        val main = File(src, "Main.kt")
        assertTrue("Launcher.play( primaryStage, \"\${resources}/Demo.kyd\" )" in main.readText())

        // Main.kt is replaced by the user's own text, and a second generation must leave that text
        // untouched.
        main.writeText("// mine")
        view.menu("File", "Generate Boilerplate")
        assertEquals("// mine", main.readText())
    }
}
