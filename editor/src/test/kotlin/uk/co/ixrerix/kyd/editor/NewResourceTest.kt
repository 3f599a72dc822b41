/*
 * Tests the New Resource dialog reached from a resource's "Add…" popup in a fresh "Demo" game:
 * when OK is enabled, what each type adds to the game and which tab opens, the act file a new act
 * writes, and graphics made from an existing image or from a created PNG or SVG. Dialog fields are
 * found by their labels through WindowKit.field. Results are checked in the game tree, the
 * selected tab, files on disk and, for some types, the game saved and read back.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.ChoiceBox
import uk.co.ixrerix.glok.control.Switch
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.control.TitledPane
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.kyd.ActResource
import uk.co.ixrerix.kyd.Folder
import uk.co.ixrerix.kyd.Link
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.Role
import uk.co.ixrerix.kyd.appearance.Font
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.editor.EditorTestKit.button
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.EditorTestKit.menu
import uk.co.ixrerix.kyd.editor.EditorTestKit.root
import uk.co.ixrerix.kyd.editor.EditorTestKit.shown
import uk.co.ixrerix.kyd.editor.EditorTestKit.startEditor
import uk.co.ixrerix.kyd.editor.EditorTestKit.writeGame
import uk.co.ixrerix.kyd.editor.EditorTestKit.writePng
import uk.co.ixrerix.kyd.editor.WindowKit.field
import uk.co.ixrerix.kyd.editor.WindowKit.popup
import uk.co.ixrerix.kyd.editor.tabs.ActTab
import uk.co.ixrerix.kyd.editor.tabs.FontTab
import uk.co.ixrerix.kyd.editor.tabs.GraphicTab
import uk.co.ixrerix.kyd.editor.tabs.LinkTab
import uk.co.ixrerix.kyd.editor.tabs.RoleTab
import java.io.File
import java.io.IOException
import javax.imageio.ImageIO
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

class NewResourceTest {

    private val dir = File(createTempDirectory("kyd").toFile(), "Demo")
    private val file = writeGame(dir)
    private val view = startEditor(file)
    private val game = view.game!!

    /**
     * The New Resource dialog, opened on the game, with [type] chosen and [name] or [filename]
     * entered.
     */
    private fun dialog(type: ResourceType?, name: String = "", filename: String = ""): Node {
        // Opened on the game itself, so the new resource becomes a child of the game's root.
        view.popup(game, "Add…")
        // The newest shown stage titled "New Resource" is taken, since earlier dialogs may still
        // be open.
        return shown("New Resource").root.apply {
            field<ChoiceBox<ResourceType?>>("Type").value = type
            // Only non-empty values are typed, so the other field keeps what the dialog puts
            // there. For example, a graphic from "ship.png" ends up named "ship".
            if (name.isNotEmpty()) field<TextField>("Name").text = name
            if (filename.isNotEmpty()) field<TextField>("Filename").text = filename
        }
    }

    private val Node.ok get() = button("OK")

    private val selectedTab get() = view.tabPane.selection.selectedItem

    @Test
    fun okNeedsATypeANameAndAnImageFilenameForAGraphic() {
        // With no type chosen, OK stays disabled even though a name is given.
        val dialog = dialog(null, "art")
        assertTrue(dialog.ok.disabled, "no type")
        dialog.field<ChoiceBox<ResourceType?>>("Type").value = ResourceType.FOLDER
        assertFalse(dialog.ok.disabled)
        // A name of only a space counts as blank.
        dialog.field<TextField>("Name").text = " "
        assertTrue(dialog.ok.disabled, "a blank name")

        dialog.field<ChoiceBox<ResourceType?>>("Type").value = ResourceType.GRAPHIC
        // A graphic's filename needs an image extension: "ship.txt" is refused and "ship.jpeg" is
        // accepted.
        dialog.field<TextField>("Filename").text = "ship.txt"
        assertTrue(dialog.ok.disabled, "not an image")
        dialog.field<TextField>("Filename").text = "ship.jpeg"
        assertFalse(dialog.ok.disabled)
    }

    @Test
    fun newFolderRoleFontAndLinkJoinTheGameAndOpen() {
        // Each entry is the type, the resource class it must create, and the tab class expected to
        // open, or null for a folder, which opens none.
        val types = listOf(
            Triple(ResourceType.FOLDER, Folder::class, null), Triple(ResourceType.ROLE, Role::class, RoleTab::class),
            Triple(ResourceType.FONT, Font::class, FontTab::class), Triple(ResourceType.LINK, Link::class, LinkTab::class)
        )
        for ((type, resourceClass, tabClass) in types) {
            val tabs = view.tabPane.tabs.size
            dialog(type, "new ${type.label}").ok.fire()
            // The tab count grows by one only for types with a tab class.
            assertEquals(if (tabClass == null) tabs else tabs + 1, view.tabPane.tabs.size)
            tabClass?.let { assertTrue(it.isInstance(selectedTab), type.label) }
        }
        // The game is saved and reread, so the check below is against disk rather than memory.
        view.menu("File", "Save")

        val saved = Editor.loadGame(file)!!
        for ((type, resourceClass) in types) {
            assertTrue(resourceClass.isInstance(saved.findUnresolved("/new ${type.label}")), type.label)
        }
    }

    @Test
    fun newActWritesItsEmptyActFile() {
        dialog(ResourceType.ACT, "outro").ok.fire()

        assertIs<ActTab>(selectedTab)
        assertIs<ActResource>(game.findChild("outro"))
        val text = File(dir, "outro.act").readText()
        // The new act file must hold the keys version, title and backgroundColor, each as a quoted
        // JSON key.
        assertTrue(listOf("version", "title", "backgroundColor").all { "\"$it\"" in text }, text)
    }

    @Test
    fun newActInANewFolderJoinsThatFolder() {
        dialog(ResourceType.FOLDER, "levels").ok.fire()
        val levels = game.findChild("levels") as Folder

        // "Add…" on the new folder places the act inside it.
        view.popup(levels, "Add…")
        shown("New Resource").root.apply {
            field<ChoiceBox<ResourceType?>>("Type").value = ResourceType.ACT
            field<TextField>("Name").text = "one"
        }.ok.fire()

        assertIs<ActResource>(levels.findChild("one"))
        // The act file goes into the folder's own directory.
        assertTrue(File(dir, "levels/one.act").isFile)
    }

    @Test
    fun newGraphicFromAnExistingImageWithAndWithoutAGridAtlas() {
        writePng(File(dir, "ship.png"))
        writePng(File(dir, "sheet.png"))

        dialog(ResourceType.GRAPHIC, filename = "ship.png").ok.fire()
        assertIs<GraphicTab>(selectedTab)
        // Without the Grid Atlas switch, no atlas grid is set.
        assertNull((game.findChild("ship") as Graphic).atlasGrid)

        dialog(ResourceType.GRAPHIC, filename = "sheet.png").apply { field<Switch>("Grid Atlas").fire() }.ok.fire()
        val grid = (game.findChild("sheet") as Graphic).atlasGrid!!
        // With the switch on, the grid takes these values: margins 2 and 2, spacing 2, and poses
        // of 50 by 50.
        assertEquals(listOf(2, 2, 2, 50, 50), listOf(grid.marginX, grid.marginY, grid.spacing, grid.poseWidth, grid.poseHeight))
    }

    @Test
    fun createPngMakesTheMissingImageWithConvert() {
        // hero.png does not exist yet, so OK must keep the dialog open.
        val dialog = dialog(ResourceType.GRAPHIC, filename = "hero.png")
        val stage = shown("New Resource")
        dialog.ok.fire()
        assertTrue(stage.isShowing, "no image yet")

        // Create PNG writes a 20 by 20 image whose first pixel has alpha 0. After that, OK
        // succeeds and closes the dialog.
        dialog.button("Create PNG").fire()
        val png = ImageIO.read(File(dir, "hero.png"))
        assertEquals(20 to 20, png.width to png.height)
        assertEquals(0, png.getRGB(0, 0) ushr 24, "transparent")
        dialog.ok.fire()
        assertFalse(stage.isShowing)
        // The graphic keeps the filename as typed.
        assertEquals("hero.png", (game.findChild("hero") as Graphic).filename)

        dialog(ResourceType.GRAPHIC, filename = "sky.jpg").button("Create PNG").fire()
        // A JPEG has no alpha channel, so the created image reads back as opaque black.
        assertEquals(0xff000000.toInt(), ImageIO.read(File(dir, "sky.jpg")).getRGB(0, 0), "black")
    }

    @Test
    fun createSvgWritesThePlainAndTheGridAtlasForms() {
        // No SVG app is started: the one named doesn't exist, so opening the new SVG fails.
        EditorSettings.svgApp = File(dir, "no-svg-app").path
        val dialog = dialog(ResourceType.GRAPHIC, filename = "hero.png")
        // The SVG is written beside the image's file, with the same base name.
        val svg = File(dir, "hero.svg")

        // The SVG is written before opening it fails, so its contents can still be read after the
        // IOException.
        assertFailsWith<IOException> { dialog.button("Create SVG").fire() }
        // The plain form is 20 wide and has no grid element.
        assertTrue("width=\"20\"" in svg.readText() && "grid-a" !in svg.readText(), svg.readText())

        dialog.field<Switch>("Grid Atlas").fire()
        // The atlas pane has its own Create SVG button, which writes the grid form.
        val atlas = dialog.find<TitledPane> { it.titleProperty.value == "Grid Atlas" }
        assertFailsWith<IOException> { atlas.button("Create SVG").fire() }
        // The origins 2 and spacing 52 agree with the default margins of 2 and a pose width of 50
        // plus spacing of 2.
        assertTrue("id=\"grid-b\"\n       originx=\"2\"\n       originy=\"2\"\n       spacingx=\"52\"" in svg.readText(), svg.readText())
    }
}
