/*
 * These tests cover the resource tree and the resource commands of an editor started on a game
 * that writeGame puts in a "Demo" folder. The fields are built in order (file, view, game,
 * "/intro", then the resources dock's tree), and each one uses the one before it. names reads
 * child names from the tree items rather than from the game, so its checks show whether the tree
 * follows changes to the game. state and disabled build a State by hand and ask
 * Editor.basicActions which commands are disabled, with no window involved.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.control.TreeView
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.kyd.ActResource
import uk.co.ixrerix.kyd.Folder
import uk.co.ixrerix.kyd.Link
import uk.co.ixrerix.kyd.PickGroup
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.Role
import uk.co.ixrerix.kyd.appearance.AtlasGrid
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.appearance.Pose
import uk.co.ixrerix.kyd.editor.EditorCommands.RESOURCE_BROWSE
import uk.co.ixrerix.kyd.editor.EditorCommands.RESOURCE_OPEN
import uk.co.ixrerix.kyd.editor.EditorCommands.RESOURCE_OPEN_SVG
import uk.co.ixrerix.kyd.editor.EditorCommands.RESOURCE_TERMINAL
import uk.co.ixrerix.kyd.editor.EditorTestKit.button
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.EditorTestKit.menu
import uk.co.ixrerix.kyd.editor.EditorTestKit.root
import uk.co.ixrerix.kyd.editor.EditorTestKit.shown
import uk.co.ixrerix.kyd.editor.EditorTestKit.startEditor
import uk.co.ixrerix.kyd.editor.EditorTestKit.writeGame
import uk.co.ixrerix.kyd.editor.EditorTestKit.writePng
import uk.co.ixrerix.kyd.editor.WindowKit.cell
import uk.co.ixrerix.kyd.editor.WindowKit.field
import uk.co.ixrerix.kyd.editor.WindowKit.popup
import uk.co.ixrerix.kyd.editor.tabs.ActTab
import uk.co.ixrerix.kyd.editor.tabs.LinkTab
import uk.co.ixrerix.kyd.util.Vector2
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class ResourceCommandsTest {

    /**
     * A "Demo" folder inside a fresh temporary folder. The game file and the PNG written by ship
     * both go under it.
     */
    private val dir = File(createTempDirectory("kyd").toFile(), "Demo")
    private val file = writeGame(dir)
    private val view = startEditor(file)
    private val game = view.game!!
    private val intro = game.findUnresolved("/intro")!!
    private val tree = view.resourcesDock.find<TreeView<Resource>>()

    /**
     * With the default argument this reads the root's children. Otherwise it looks only at the
     * root's direct children for the given resource, and first() throws if that resource is nested
     * deeper.
     */
    private fun names(resource: Resource = game) =
        tree.root!!.let { root ->
            if (resource === game) root else root.children.first { it.value === resource }
        }.children.map { it.value.name }

    @Test
    fun openResourceGivesOneTabAndALinkItsTarget() {
        // The link points at "/intro", so commands that follow a link should reach the same
        // resource as the tree cell.
        val link = Link(game, "start").apply { linkToPath = "/intro" }
        game.add(link)

        // The stand-in's tree doesn't select on a press, as the double-click's first press would.
        val cell = view.cell(intro).also { tree.selection.selectedItem = it.treeItem }
        cell.fireEvent(MouseEvent(EventType.MOUSE_CLICKED, 0f, 0f, clickCount = 2))
        val tab = view.tabPane.tabs.single() as ActTab
        // "Details" on the link and Enter on the tree both lead to intro. Each time the existing
        // tab is reused, so there is still exactly one tab and it shows intro.
        view.popup(link, "Details")
        tree.fireEvent(KeyEvent(EventType.KEY_PRESSED, Key.ENTER))
        assertSame(tab, view.tabPane.tabs.single())
        assertSame(intro, tab.resource)

        // "Link Details" opens a LinkTab on the link itself, not on its target.
        view.popup(link, "Link Details")
        assertSame(link, (view.tabPane.selection.selectedItem as LinkTab).resource)
    }

    @Test
    fun treeFollowsAddsRemovesAndRenames() {
        val art = Folder(game, "art")
        game.add(art)
        art.add(Role(art, "ship"))
        // Children are listed by name, so "art" comes before "intro".
        assertEquals(listOf("art", "intro"), names())
        assertEquals(listOf("ship"), names(art))

        // After the rename the tree re-sorts, and "sprites" moves after "intro".
        game.rename(art, "sprites")
        assertEquals(listOf("intro", "sprites"), names())

        game.remove(intro)
        assertEquals(listOf("sprites"), names())
    }

    @Test
    fun duplicateAddsTheCopyToTheSourcesParentWithItsActFile() {
        val levels = Folder(game, "levels").also { game.add(it) }
        val one = ActResource(levels, "one").also { levels.add(it) }
        // The act file has to exist on disk, because Duplicate copies it. The last check compares
        // the two files' text.
        File(dir, "levels/one.act").apply { parentFile.mkdirs() }.writeText("""{"version": "1", "title": "One"}""")

        view.popup(one, "Duplicate…")
        // The prompt's title carries the source's name, and "two" becomes the copy's name inside
        // levels.
        shown("Duplicate one").root.apply { find<TextField>().text = "two" }.button("OK").fire()

        assertTrue(levels.findChild("two") is ActResource)
        assertEquals(listOf("one", "two"), names(levels))
        assertEquals(File(dir, "levels/one.act").readText(), File(dir, "levels/two.act").readText())
    }

    @Test
    fun copyResourceCopiesEachTypesSettings() {
        // ship() writes art/ship.png and adds the graphic under "art", so its path is "/art/ship",
        // which the role and the pose below refer to.
        val ship = ship().apply { pin = Vector2(1f, 2f); atlasGrid = AtlasGrid().apply { poseWidth = 3 } }
        val role = Role(game, "hero").apply { defaultAppearancePath = "/art/ship"; behaviourType = "demo.Spin" }
        val pose = Pose(ship.parent, "wing", "/art/ship").apply { graphicLeft = 1; graphicWidth = 2; pin = Vector2(3f, 4f) }
        // This links the pose to the ship graphic, which assertSame then expects the copy to
        // share.
        pose.resolveReferences()

        // copyResource returns a new resource of the same type under the new name, carrying the
        // source's settings. For the game itself it returns null.
        val graphic = copyResource(ship, "ship2") as Graphic
        assertEquals(listOf("ship.png", Vector2(1f, 2f), 3), listOf(graphic.filename, graphic.pin, graphic.atlasGrid!!.poseWidth))
        val copy = copyResource(role, "villain") as Role
        assertEquals("/art/ship" to "demo.Spin", copy.defaultAppearancePath to copy.behaviourType)
        val wing = copyResource(pose, "wing2") as Pose
        assertSame(ship, wing.graphic)
        assertEquals(listOf(1, 2, Vector2(3f, 4f)), listOf(wing.graphicLeft, wing.graphicWidth, wing.pin))
        assertNull(copyResource(game, "game2"))
    }

    @Test
    fun addToPickGroupKeepsThePickInTheKyd() {
        val group = PickGroup("Ships").also { game.pickGroups.add(it) }
        val ship = Role(game, "ship").also { game.add(it) }

        // The prompt starts with the role's name in its Name field.
        view.popup(ship, "Add to Pick Group…")
        val dialog = shown("New Actor Prototype")
        val name = dialog.root.field<TextField>("Name")
        assertEquals("ship", name.text)
        name.text = ""
        // An empty name keeps the dialog open, and "Hero" lets it close.
        dialog.root.button("OK").fire()
        assertTrue(dialog.isShowing, "an empty name")
        name.text = "Hero"
        dialog.root.button("OK").fire()
        assertFalse(dialog.isShowing)
        view.menu("File", "Save")

        // The game is reloaded from the saved file, which shows that the pick was written with the
        // role's path "/ship".
        val pick = Editor.loadGame(file)!!.pickGroups.single { it.name == "Ships" }.picks.single()
        assertEquals("Hero" to "/ship", pick.name to pick.resourcePath)
        assertEquals("Hero", group.picks.single().name)
    }

    /**
     * Each call builds a new State that holds only the game and the selection.
     */
    private fun state(resource: Resource?) = State().also {
        it.game = game
        it.selectedResource = resource
    }

    /**
     * This returns the isDisabled function of actions built from that state, and it is called as
     * disabled(resource)(command).
     */
    private fun disabled(resource: Resource?) = Editor.basicActions(state(resource))::isDisabled

    private fun ship(): Graphic {
        writePng(File(dir, "art/ship.png"))
        val art = Folder(game, "art").also { game.add(it) }
        return Graphic(art, "ship", "ship.png").also { art.add(it) }
    }

    @Test
    fun openOpenSvgBrowseAndTerminalPickTheResourcesFileAndFolder() {
        val ship = ship()
        // selectedFile is the graphic's file inside its folder. A folder has no file, so
        // RESOURCE_OPEN is disabled for it.
        assertEquals(File(dir, "art/ship.png"), state(ship).selectedFile)
        assertFalse(disabled(ship)(RESOURCE_OPEN))
        assertNull(state(ship.parent).selectedFile)
        assertTrue(disabled(ship.parent)(RESOURCE_OPEN), "a folder has no file")

        // The SVG command stays disabled until ship.svg exists next to ship.png. state(ship)
        // builds a new State after the file is written, and that State sees it.
        assertTrue(disabled(ship)(RESOURCE_OPEN_SVG))
        File(dir, "art/ship.svg").writeText("<svg/>")
        assertEquals(File(dir, "art/ship.svg"), state(ship).selectedSVGFile)
        assertFalse(disabled(ship)(RESOURCE_OPEN_SVG))

        // selectedFolder is the resource's folder, or the game's folder when nothing is selected.
        assertEquals(File(dir, "art"), state(ship).selectedFolder)
        assertEquals(dir, state(null).selectedFolder)
        for (command in listOf(RESOURCE_BROWSE, RESOURCE_TERMINAL)) {
            assertFalse(disabled(ship)(command))
            // With no game, browse and terminal are both disabled.
            assertTrue(Editor.basicActions(State()).isDisabled(command), "no game")
        }
    }
}
