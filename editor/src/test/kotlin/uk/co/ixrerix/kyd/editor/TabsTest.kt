/*
 * These are helpers shared by the editor tests, plus tests that edit each resource tab's form,
 * press Apply or OK, and check the resource in memory and after a reload. The helpers find nodes
 * by walking descendants. row matches a form row by its label, item matches a menu item by its
 * text, and mouse fires a mouse event at a node's scene position plus an offset. popup and answer
 * act on the last shown stage, so the popup or prompt must be opened just before them. Most tests
 * run startDemo, open a tab, set controls, Apply, then saveAndRead, which reloads from the game
 * file so that only what was written is checked.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.CheckBox
import uk.co.ixrerix.glok.control.ChoiceBox
import uk.co.ixrerix.glok.control.FloatSpinner
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.control.IntSpinner
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.ListView
import uk.co.ixrerix.glok.control.MenuButton
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.Switch
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.kyd.AttributeMeaning
import uk.co.ixrerix.kyd.AttributeType
import uk.co.ixrerix.kyd.AttributeValue
import uk.co.ixrerix.kyd.Folder
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.Link
import uk.co.ixrerix.kyd.ResolvableResource
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.Role
import uk.co.ixrerix.kyd.SizeConstraint
import uk.co.ixrerix.kyd.StageDescription
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.appearance.Margins
import uk.co.ixrerix.kyd.appearance.NinePatch
import uk.co.ixrerix.kyd.appearance.Pose
import uk.co.ixrerix.kyd.editor.EditorTestKit.button
import uk.co.ixrerix.kyd.editor.EditorTestKit.descendants
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.EditorTestKit.menu
import uk.co.ixrerix.kyd.editor.EditorTestKit.root
import uk.co.ixrerix.kyd.editor.EditorTestKit.shown
import uk.co.ixrerix.kyd.editor.EditorTestKit.startEditor
import uk.co.ixrerix.kyd.editor.EditorTestKit.writeGame
import uk.co.ixrerix.kyd.editor.EditorTestKit.writePng
import uk.co.ixrerix.kyd.editor.nodes.AtlasView
import uk.co.ixrerix.kyd.editor.nodes.ImageViewWithCrosshairs
import uk.co.ixrerix.kyd.editor.nodes.MarginsFields
import uk.co.ixrerix.kyd.editor.nodes.NinePatchView
import uk.co.ixrerix.kyd.editor.nodes.PathField
import uk.co.ixrerix.kyd.editor.tabs.GraphicTab
import uk.co.ixrerix.kyd.editor.tabs.JarField
import uk.co.ixrerix.kyd.editor.tabs.NinePatchTab
import uk.co.ixrerix.kyd.editor.tabs.PoseTab
import uk.co.ixrerix.kyd.util.Vector2
import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

/**
 * Starts the editor on the game "Demo" of [writeGame], with an 8x8 graphic "sheet" holding a nine
 * patch "panel", a folder "poses" with the 4x4 poses "walk" and "run", a role "hero" (with an int
 * attribute "old" and an act attribute "next") and a link "alias" to the sheet. The management,
 * the stage "front" and the role's behaviour name types that aren't registered.
 */
internal fun startDemo(dir: File): MainView {
    // writeGame provides the base game, and the 8x8 sheet.png is written next to it before the
    // game is loaded.
    val file = writeGame(File(dir, "Demo"))
    writePng(File(dir, "Demo/sheet.png"), 8, 8)
    val game = Editor.loadGame(file)!!
    game.managementType = "x.Rules"
    // Index 1 is the "front" stage description. The later checks expect the stages in the order
    // "back", "front".
    game.stageDescriptions[1].stageType = "x.Front"
    val sheet = Graphic(game, "sheet", "sheet.png").also { game.add(it) }
    sheet.add(NinePatch(sheet, "panel", "/sheet"))
    val poses = Folder(game, "poses").also { game.add(it) }
    for ((name, left) in listOf("walk" to 0, "run" to 4)) {
        // walk starts at left 0 and run at left 4, each 4 by 4, so together they cover the top
        // half of the 8-wide sheet.
        poses.add(Pose(poses, name, "/sheet").apply { graphicLeft = left; graphicWidth = 4; graphicHeight = 4 })
    }
    game.add(Role(game, "hero").apply {
        behaviourType = "x.Walker"
        attributes["old"] = AttributeValue(1)
        attributes["next"] = AttributeValue("", AttributeMeaning.ACT)
    })
    game.add(Link(game, "alias").apply { linkToPath = "/sheet" })
    // References are resolved before saving, so the poses, the nine patch and the link point at
    // their targets.
    game.walkTree { (it as? ResolvableResource)?.resolveReferences() }
    // The changes are saved first, and the editor then loads them from the file rather than from
    // this Game object.
    Editor.saveGame(game)
    return startEditor(file)
}

/**
 * Fires FILE_SAVE, then reads the game file again and finds [path] in it.
 */
internal fun MainView.saveAndRead(path: String = "/"): Resource {
    menu("File", "Save")
    // Loading from filePath gives a separate Game, so the checks see only what Save wrote. A
    // missing path fails on !!.
    return Editor.loadGame(File(game!!.filePath))!!.find(path)!!
}

internal fun MainView.open(path: String) = Editor.openResource(game!!.find(path)!!)!!

/**
 * The form row whose left side shows [label].
 */
internal fun Node.row(label: String) =
    find<FormRow> { row -> row.left?.descendants()?.any { it is Label && it.text == label } == true }

/**
 * Nodes come in descendant order, which the tests rely on when destructuring x and y spinner
 * pairs.
 */
internal inline fun <reified T : Node> Node.all() = descendants().filterIsInstance<T>().toList()

internal fun Node.item(text: String) = find<MenuItem> { it.text == text }

/**
 * x and y are offsets from the node's scene position, not scene coordinates.
 */
internal fun Node.mouse(type: EventType, x: Float = 0f, y: Float = 0f) = fireEvent(MouseEvent(type, sceneX + x, sceneY + y))

/**
 * The popup menu shown last.
 */
internal fun popup() = Stage.shown.last().root as PopupMenu

/**
 * Types [text] into the prompt shown last, and presses its OK.
 */
internal fun answer(text: String) = Stage.shown.last().root.run {
    find<TextField>().text = text
    button("OK").fire()
}

class TabsTest {

    private val dir = createTempDirectory("kyd").toFile()

    @Test
    fun gameTabEditsTheGameItsJarsAndItsStageDescriptions() {
        val view = startDemo(dir)
        val game = view.game!!
        val tab = Editor.openResource(game)!!

        tab.row("Title").find<TextField>().text = "Rocks"
        tab.row("Initial Act").find<PathField>().path = "/intro"
        // The height of 0 is saved as 1, and the pin y of 2 below is saved as 1 (see the checks
        // after saveAndRead).
        tab.row("Nominal Size").all<IntSpinner>().let { (x, y) -> x.value = 640; y.value = 0 }
        tab.row("Pin Position").all<FloatSpinner>().let { (x, y) -> x.value = 0.25f; y.value = 2f }
        tab.row("Size Constraint").find<ChoiceBox<SizeConstraint>>().value = SizeConstraint.LETTERBOX
        // The menu lists types, and choosing "Management" stores the full name
        // "uk.co.ixrerix.kyd.Management".
        tab.row("Management").find<MenuButton>().run {
            fire()
            item("Management").fire()
        }
        tab.button("+").fire()
        tab.find<JarField>().text = "lib/rules.jar"

        // The empty stage name is refused, and "hud" becomes the third stage.
        tab.button("Add").fire()
        answer("")
        tab.button("Add").fire()
        answer("hud")
        tab.row("Linked").find<CheckBox>().fire()
        val list = tab.find<ListView<StageDescription>>()
        // The second description, "front", gets the built-in stage type in place of "x.Front".
        list.selection.selectedItem = list.items[1]
        tab.row("Stage Type").find<ChoiceBox<String>>().value = "uk.co.ixrerix.kyd.Stage"

        // Apply alone updates the game in memory, before any save.
        tab.button("Apply").fire()
        assertEquals("Rocks", game.title)

        with(view.saveAndRead() as Game) {
            assertEquals("Rocks", title)
            assertEquals("/intro", initialActPath)
            assertEquals(Vector2(640, 1), nominalSize)
            assertEquals(Vector2(0.25f, 1f), viewPinRatio)
            assertEquals(SizeConstraint.LETTERBOX, sizeConstraint)
            assertEquals("uk.co.ixrerix.kyd.Management", managementType)
            assertEquals(listOf("lib/rules.jar"), jars)
            assertEquals(listOf("back", "front", "hud"), stageDescriptions.map { it.stageName })
            assertEquals(listOf(true, true, false), stageDescriptions.map { it.linked })
            assertEquals("uk.co.ixrerix.kyd.Stage", stageDescriptions[1].stageType)
        }
    }

    @Test
    fun okSavesAndClosesCancelClosesWithoutSaving() {
        val view = startDemo(dir)
        val role = view.game!!.find("/hero") as Role

        Editor.openResource(role)!!.run {
            row("Preferred Stage").find<TextField>().text = "front"
            // Cancel leaves the role as it was, so defaultStageName is still "".
            button("Cancel").fire()
        }
        assertEquals("", role.defaultStageName)
        val tab = Editor.openResource(role)!!
        tab.row("Preferred Stage").find<TextField>().text = "back"
        // OK applies the change and also removes the tab from the tab pane.
        tab.button("OK").fire()

        assertEquals("back", role.defaultStageName)
        assertFalse(tab in view.tabPane.tabs)
    }

    @Test
    fun graphicTabSetsThePinAndRepeating() {
        val view = startDemo(dir)
        val tab = view.open("/sheet")
        val sheet = tab.resource as Graphic
        val (x, y) = tab.row("Pin").all<FloatSpinner>()
        val cross = tab.find<ImageViewWithCrosshairs>()

        x.value = 3f
        assertEquals(3f, cross.crossX)
        y.editor.mouse(EventType.POPUP_TRIGGER)
        // "Bottom" sets the pin y to 8, the sheet's height, and the crosshair follows.
        popup().item("Bottom").fire()
        assertEquals(8f, cross.crossY)
        // The centre of the 8x8 sheet is (4, 4).
        tab.button("Center the Pin").fire()
        assertEquals(listOf(4f, 4f), listOf(x.value, y.value))
        // A press at offset (2, 5) moves the pin there, and DOWN then moves y from 5 to 6.
        cross.mouse(EventType.MOUSE_PRESSED, 2f, 5f)
        cross.fireEvent(KeyEvent(EventType.KEY_PRESSED, Key.DOWN))
        assertEquals(listOf(2f, 6f), listOf(x.value, y.value))
        tab.row("Repeating").find<Switch>().fire()

        tab.button("Apply").fire()
        assertEquals(Vector2(2f, 6f), sheet.pin)
        val saved = view.saveAndRead("/sheet") as Graphic
        assertEquals(Vector2(2f, 6f), saved.pin)
        assertTrue(saved.repeating)
    }

    @Test
    fun graphicTabSetsTheAtlasGrid() {
        val view = startDemo(dir)
        val tab = view.open("/sheet")
        val sheet = tab.resource as Graphic
        val atlas = tab.find<AtlasView>()

        tab.row("Enable Atlas Grid").find<Switch>().fire()
        // A margin x of -1 is saved as 0 and a pose height of 0 as 1. The saved grid is 0, 2, 1,
        // 3, 1.
        tab.row("Margin").all<IntSpinner>().let { (x, y) -> x.value = -1; y.value = 2 }
        tab.row("Spacing").find<IntSpinner>().value = 1
        tab.row("Pose Size").all<IntSpinner>().let { (w, h) -> w.value = 3; h.value = 0 }
        // The atlas view updates from the form before Apply.
        assertTrue(atlas.gridEnabledProperty.value)
        assertEquals(3, atlas.poseWidthProperty.value)

        tab.button("Apply").fire()
        with((view.saveAndRead("/sheet") as Graphic).atlasGrid!!) {
            assertEquals(listOf(0, 2, 1, 3, 1), listOf(marginX, marginY, spacing, poseWidth, poseHeight))
        }
        // With the grid switched off, Apply sets atlasGrid to null.
        tab.row("Enable Atlas Grid").find<Switch>().fire()
        tab.button("Apply").fire()
        assertNull(sheet.atlasGrid)
    }

    @Test
    fun createPoseFromTheAtlasSelection() {
        val view = startDemo(dir)
        val tab = view.open("/sheet")
        val atlas = tab.find<AtlasView>()
        val create = tab.button("Create Pose")

        // Create Pose stays disabled until the atlas has a selection.
        assertTrue(create.disabled)
        // The drag from (8, 0) to (4, 8) goes right to left, and the pose still gets left 4, top
        // 0, width 4, height 8.
        atlas.mouse(EventType.MOUSE_PRESSED, 8f, 0f)
        atlas.mouse(EventType.MOUSE_DRAGGED, 4f, 8f)
        create.fire()
        val dialog = shown("New Pose")
        // A blank name keeps the dialog open.
        dialog.root.button("OK").fire()
        assertTrue(dialog.isShowing, "a blank name")
        dialog.root.find<TextField>().text = "jump"
        // The parent is "/poses", so the new pose's path is "/poses/jump", and it opens in a
        // PoseTab.
        dialog.root.find<PathField>().path = "/poses"
        dialog.root.button("OK").fire()

        assertFalse(dialog.isShowing)
        val pose = view.game!!.find("/poses/jump") as Pose
        assertSame(pose, (view.tabPane.selection.selectedItem as PoseTab).pose)
        with(view.saveAndRead("/poses/jump") as Pose) {
            assertEquals(listOf(4, 0, 4, 8), listOf(graphicLeft, graphicTop, graphicWidth, graphicHeight))
            assertEquals("/sheet", graphic.path())
        }
    }

    @Test
    fun createNinePatchFromTheAtlasSelection() {
        val view = startDemo(dir)
        val tab = view.open("/sheet")
        val sheet = tab.resource as Graphic
        // With the values 6, 7, 2, 3 the saved patch has left 2, top 3 and size 4 by 4. The region
        // therefore spans 2 to 6 across and 3 to 7 down.
        tab.row("Selection").all<IntSpinner>().zip(listOf(6, 7, 2, 3)).forEach { (spinner, v) -> spinner.value = v }

        tab.button("Create Nine Patch").fire()
        answer("frame")

        val patch = sheet.findChild("frame") as NinePatch
        assertSame(patch, (view.tabPane.selection.selectedItem as NinePatchTab).ninePatch)
        with(view.saveAndRead("/sheet/frame") as NinePatch) {
            assertEquals(listOf(2, 3, 4, 4), listOf(graphicLeft, graphicTop, graphicWidth, graphicHeight))
            assertEquals(Margins(), margins)
        }
    }

    @Test
    fun poseTabSetsRegionPinAndRepeatingAndOpensItsGraphic() {
        val view = startDemo(dir)
        val tab = view.open("/poses/walk")
        val pose = tab.resource as Pose

        // Centre the Pin on the 6 by 5 region gives (3, 2), as the saved pin shows.
        tab.row("Top Left").all<IntSpinner>().let { (x, y) -> x.value = 1; y.value = 2 }
        tab.row("Size").all<IntSpinner>().let { (w, h) -> w.value = 6; h.value = 5 }
        tab.button("Center the Pin").fire()
        tab.row("Repeating").find<Switch>().fire()
        tab.button("Apply").fire()
        // Graphic… opens the pose's graphic in a GraphicTab and selects that tab.
        tab.button("Graphic…").fire()

        assertSame(pose.graphic, (view.tabPane.selection.selectedItem as GraphicTab).graphicResource)
        with(view.saveAndRead("/poses/walk") as Pose) {
            assertEquals(listOf(1, 2, 6, 5), listOf(graphicLeft, graphicTop, graphicWidth, graphicHeight))
            assertEquals(Vector2(3f, 2f), pin)
            assertTrue(repeating)
        }
    }

    @Test
    fun ninePatchTabSetsRegionPinAndMargins() {
        val view = startDemo(dir)
        val tab = view.open("/sheet/panel")
        val patch = tab.resource as NinePatch

        tab.row("Size").all<IntSpinner>().let { (w, h) -> w.value = 8; h.value = 6 }
        // "Right" on the pin x sets it to the width of 8, while y stays 0.
        tab.row("Pin").all<FloatSpinner>()[0].editor.mouse(EventType.POPUP_TRIGGER)
        popup().item("Right").fire()
        tab.find<MarginsFields>().inner.run {
            listOf(top, right, bottom, left).zip(listOf(1f, 2f, 3f, 4f)).forEach { (s, v) -> (s as FloatSpinner).value = v }
        }
        // The nine patch view takes the margins from the fields before Apply.
        assertEquals(Margins(1f, 2f, 3f, 4f), tab.find<NinePatchView>().margins)
        tab.button("Apply").fire()

        assertEquals(Vector2(8f, 0f), patch.pin)
        with(view.saveAndRead("/sheet/panel") as NinePatch) {
            assertEquals(listOf(8, 6), listOf(graphicWidth, graphicHeight))
            assertEquals(Margins(1f, 2f, 3f, 4f), margins)
        }
    }

    @Test
    fun roleTabSetsTheDefaults() {
        val view = startDemo(dir)
        val tab = view.open("/hero")
        val role = tab.resource as Role

        tab.row("Initial Appearance").find<PathField>().path = "/poses/walk"
        tab.row("Behaviour").find<MenuButton>().run {
            fire()
            // Choosing "NoBehaviour" stores the full name "uk.co.ixrerix.kyd.NoBehaviour".
            item("NoBehaviour").fire()
        }
        tab.row("Preferred Stage").find<TextField>().text = "front"
        tab.row("Default Z-Order").find<FloatSpinner>().value = 5f
        tab.button("Apply").fire()

        assertEquals("uk.co.ixrerix.kyd.NoBehaviour", role.behaviourType)
        with(view.saveAndRead("/hero") as Role) {
            assertEquals("/poses/walk", defaultAppearancePath)
            assertEquals("uk.co.ixrerix.kyd.NoBehaviour", behaviourType)
            assertEquals("front", defaultStageName)
            assertEquals(5f, defaultZOrder)
        }
    }

    @Test
    fun roleTabAddsEditsAndRemovesAttributes() {
        val view = startDemo(dir)
        val tab = view.open("/hero")
        val role = tab.resource as Role

        // One attribute is added for each AttributeType, named after the type in lower case.
        for (type in AttributeType.entries) {
            tab.button("+").fire()
            shown("Add Attribute").root.run {
                find<TextField>().text = type.name.lowercase()
                find<ChoiceBox<AttributeType>>().value = type
                button("OK").fire()
            }
        }
        tab.button("+").fire()
        val duplicate = shown("Add Attribute")
        // "old" already exists, so OK keeps the dialog open and Cancel closes it.
        duplicate.root.find<TextField>().text = "old"
        duplicate.root.button("OK").fire()
        assertTrue(duplicate.isShowing)
        duplicate.root.button("Cancel").fire()

        tab.row("string").find<TextField>().text = "hi"
        tab.row("float").find<FloatSpinner>().value = 1.5f
        tab.row("int").find<IntSpinner>().value = 7
        tab.row("boolean").find<Switch>().fire()
        tab.row("vector2").all<FloatSpinner>().let { (x, y) -> x.value = 3f; y.value = 4f }
        tab.row("next").find<PathField>().path = "/intro"
        tab.row("old").find<Button> { it.text == "-" }.fire()
        // Until Apply the role still has only its first two attributes: the new ones aren't added
        // yet and "old" isn't removed yet.
        assertEquals(setOf("old", "next"), role.attributes.keys)
        tab.button("Apply").fire()

        val saved = (view.saveAndRead("/hero") as Role).attributes
        // The expected values follow the order of AttributeType.entries.
        assertEquals(listOf("hi", 1.5f, 7, true, Vector2(3f, 4f)), AttributeType.entries.map { saved[it.name.lowercase()]!!.value })
        // "old" is gone from the saved role, and "next" keeps its ACT meaning.
        assertEquals(AttributeType.entries.map { it.name.lowercase() }.toSet() + "next", saved.keys)
        assertEquals(listOf("/intro", AttributeMeaning.ACT), saved["next"]!!.run { listOf(value, meaning) })
    }

    @Test
    fun linkTabSetsTheTarget() {
        val view = startDemo(dir)
        val link = view.game!!.findChild("alias") as Link
        val tab = Editor.openResource(link)!!

        tab.row("Link To").find<PathField>().path = "/poses/run"
        tab.button("Apply").fire()

        // Apply points the link at the resource at its new path.
        assertSame(view.game!!.find("/poses/run"), link.linkedResource)
        assertEquals("run", assertIs<Pose>(view.saveAndRead("/alias")).name)
    }
}
