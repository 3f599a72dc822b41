/*
 * Checks the act view's three docks through ActFixture. The attributes dock edits the selected
 * actor, the stages dock selects and hides stages, and the picker dock selects picks and contracts
 * groups. Each test places actors by pressing world points and then asserts on model objects
 * (actors, appearances, stage descriptions and picks) rather than on the controls. This shows that
 * each control writes through to the game.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.FloatSpinner
import uk.co.ixrerix.glok.control.ListCell
import uk.co.ixrerix.glok.control.ToggleButton
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.control.TextArea
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.control.TitledPane
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.kyd.Pick
import uk.co.ixrerix.kyd.StageDescription
import uk.co.ixrerix.kyd.appearance.Font
import uk.co.ixrerix.kyd.appearance.Label
import uk.co.ixrerix.kyd.appearance.RepeatingGraphic
import uk.co.ixrerix.kyd.editor.EditorTestKit.button
import uk.co.ixrerix.kyd.editor.EditorTestKit.descendants
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.nodes.PickView
import uk.co.ixrerix.kyd.editor.nodes.VisibleMenuItem
import uk.co.ixrerix.kyd.util.Vector2
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertSame
import kotlin.test.assertTrue

class ActDocksTest {

    private val act = ActFixture(createTempDirectory("kyd").toFile())

    /**
     * The selected actor is read from the view's state; the !! makes a test fail at once when a
     * press selected nothing.
     */
    private val selected get() = act.view.state.selectedActor!!

    private fun Node.spinners() = descendants().filterIsInstance<FloatSpinner>().toList()

    /**
     * Values go to the spinners in tree order, and zip stops at the shorter list, so extra
     * spinners keep their values. For Position, 5 goes to x and 6 goes to y.
     */
    private fun Node.setSpinners(vararg values: Float) = spinners().zip(values.toList()).forEach { (s, v) -> s.valueProperty.value = v }

    @Test
    fun editTheSelectedActorInTheAttributesDock() {
        // The font resource and a pick that points at /f are added so that the last part of the
        // test can place a Label actor.
        act.game.add(Font(act.game, "f"))
        act.game.pickGroups[0].picks.add(Pick("f").apply { resourcePath = "/f" })
        act.chooseStage("back")

        act.choosePick("box")
        // Each actor is placed at its own x (0, 100, 200, 300), so each press lands on empty space
        // and places a new actor instead of selecting an earlier one.
        act.press(0f, 0f)
        val box = selected
        act.attribute("Position").setSpinners(5f, 6f)
        act.attribute("Scale").setSpinners(2f, 3f)
        act.attribute("Angle").setSpinners(45f)
        act.attribute("Z Order").setSpinners(7f)
        (act.attribute("ID") as TextField).text = "rock"
        // The tint is typed into the hex text field beside the colour button, and #00ff00 is
        // checked as Color(0, 1, 0).
        act.attribute("Tint").find<TextField>().text = "#00ff00"
        assertEquals(listOf(Vector2(5f, 6f), Vector2(2f, 3f)), listOf(box.position, box.scale))
        assertEquals(listOf(45f, 7f), listOf(box.angleDegrees, box.zOrder))
        assertEquals("rock", box.id)
        assertEquals(Color(0f, 1f, 0f), box.appearance.tintIfAvailable)

        act.choosePick("tile")
        act.press(100f, 0f)
        // Corners 0 and 2 each have their own row, a pair of spinners for x and y.
        act.attribute("Corner 0").setSpinners(-1f, 2f)
        act.attribute("Corner 2").setSpinners(30f, -20f)
        val tile = selected.appearance as RepeatingGraphic
        assertEquals(listOf(Vector2(-1f, 2f), Vector2(30f, -20f)), listOf(tile.corner0, tile.corner2))

        act.choosePick("hero")
        act.press(200f, 0f)
        // The behaviour pane has no single attribute label, so it is found by its title; its first
        // spinner sets the Walker's speed.
        act.view.attributesDock.find<TitledPane> { it.titleProperty.value == "Behaviour" }.setSpinners(4.5f)
        assertEquals(4.5f, (selected.behaviour as Walker).speedProperty.value)

        act.choosePick("f")
        act.press(300f, 0f)
        (act.attribute("Text") as TextArea).text = "Hello"
        // One row holds three spinners, in the order alignX, alignY and lineHeight.
        act.attribute("Alignment / Line Height").setSpinners(0f, 1f, 2f)
        val label = selected.appearance as Label
        assertEquals(listOf(0f, 1f, 2f), listOf(label.alignX, label.alignY, label.lineHeight))
        assertEquals("Hello", label.text)
    }

    @Test
    fun chooseAndHideStagesInTheStagesDock() {
        act.chooseStage("back")
        assertEquals("back", act.view.state.selectedStageName)
        act.choosePick("box")
        act.press(0f, 0f)
        assertEquals(1, act.stage("back").actors.size)

        val back = act.game.stageDescriptions.first { it.stageName == "back" }
        act.view.stagesDock.find<ListCell<StageDescription>> { it.item == back }.find<ToggleButton>().fire()
        assertFalse(act.actView.findStageView("back")!!.visible)
        act.chooseStage("front")
        // The back stage is hidden, so actorAt skips its box near the origin, and this press
        // places a new actor on the front stage instead of selecting the box.
        act.press(1f, -1f)
        assertEquals(1, act.stage("front").actors.size, "a hidden stage's actor is not hit")

        val stages = act.editor.button("Stages")
        stages.fire()
        // The menu item's toggle is clicked with a mouse event. Turning it back on makes the
        // description visible through the item's two-way binding, and the stage view, bound to the
        // same property, follows.
        stages.find<VisibleMenuItem> { it.text == "back" }.find<ToggleButton>().fireEvent(MouseEvent(EventType.MOUSE_CLICKED, 0f, 0f))
        assertTrue(back.visible)
        assertTrue(act.actView.findStageView("back")!!.visible)
    }

    @Test
    fun choosePicksInThePickerDock() {
        val dock = act.view.pickerDock
        val views = dock.descendants().filterIsInstance<PickView>().toList()
        assertEquals(listOf("box", "tile", "hero"), views.map { it.pick.name })

        act.choosePick("box")
        act.choosePick("tile")
        // Choosing a pick updates both the view's state and the act view's selectedPick, and
        // deselects the previous pick's view.
        assertSame(views[1].pick, act.view.state.selectedPick)
        assertSame(views[1].pick, act.actView.selectedPick)
        assertFalse(views[0].inner.selected)

        dock.button("Things").fire()
        // Firing the group's "Things" button contracts the group, which hides the parent of its
        // pick views.
        assertFalse(views[0].parent!!.visible, "the group is contracted")
    }
}
