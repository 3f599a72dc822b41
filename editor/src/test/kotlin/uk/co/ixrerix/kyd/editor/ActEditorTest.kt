/*
 * Drives the act editor through ActFixture, which starts the editor on a fresh game in a new
 * temporary folder and opens the act "intro". Points are given in world coordinates and the
 * fixture turns them into scene points, while keys go to the focused node and then up through its
 * parents. Each test therefore reads as a user session: choose a pick and a stage, press to place
 * or select, drag, then use keys. The assertions check the act's stages, the view state's
 * selection, the attributes dock and the status nodes.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.Text
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.kyd.Role
import uk.co.ixrerix.kyd.appearance.GraphicAppearance
import uk.co.ixrerix.kyd.appearance.RepeatingGraphic
import uk.co.ixrerix.kyd.editor.EditorTestKit.button
import uk.co.ixrerix.kyd.editor.EditorTestKit.descendants
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.nodes.HintsLabel
import uk.co.ixrerix.kyd.editor.nodes.PositionBox
import uk.co.ixrerix.kyd.editor.nodes.Vector2Spinners
import uk.co.ixrerix.kyd.util.Vector2
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotSame
import kotlin.test.assertSame
import kotlin.test.assertTrue

class ActEditorTest {

    private val act = ActFixture(createTempDirectory("kyd").toFile())

    /**
     * The !! makes a test fail at once when nothing is selected, rather than comparing against
     * null.
     */
    private val selected get() = act.view.state.selectedActor!!

    @Test
    fun placeAnActorFromThePickOnTheStage() {
        // The tint is set on the pick before placing, and the placed actor's appearance carries
        // it, as checked below.
        act.game.pickGroups[0].picks[0].tint = Color(1f, 0f, 0f)
        act.choosePick("box")
        act.chooseStage("back")

        // With no actor under the point, a press places a new actor at that world point on the
        // chosen stage and selects it.
        act.press(100f, 50f)

        val actor = act.stage("back").actors.single()
        assertEquals(Vector2(100f, 50f), actor.position)
        assertSame(act.game.find("/box"), (actor.appearance as GraphicAppearance).graphic)
        assertEquals(Color(1f, 0f, 0f), actor.appearance.tintIfAvailable)
        assertSame(actor, selected)
        assertSame(actor, act.view.attributesDock.actor)

        (act.game.find("/hero") as Role).defaultAppearancePath = "../box"
        // The role's appearance path is relative: "../box" from "/hero" resolves to "/box", so the
        // role's actor shows the box graphic.
        act.choosePick("hero")
        act.press(200f, 50f)
        assertSame(act.game.find("/box"), (selected.appearance as GraphicAppearance).graphic, "a role's default appearance")
    }

    @Test
    fun selectAndMoveActors() {
        act.choosePick("box")
        act.chooseStage("back")
        act.press(100f, 50f)
        val box = selected
        act.press(200f, 50f)

        // The box at (100, 50) is 8x8 with its left half opaque, so (102, 47) hits it. Dragging to
        // (112, 57) moves it by (10, 10), to (110, 60).
        act.press(102f, 47f)
        assertSame(box, selected, "an opaque pixel selects")
        act.mouse(EventType.MOUSE_DRAGGED, 112f, 57f)
        act.mouse(EventType.MOUSE_RELEASED, 112f, 57f)
        assertEquals(Vector2(110f, 60f), box.position)
        act.key(Key.LEFT)
        // Left steps x by 1 and Control+Up steps y by 10, giving (109, 70), so y grows upward.
        act.key(Key.UP, control = true)
        assertEquals(Vector2(109f, 70f), box.position)
        assertEquals(box.position, (act.attribute("Position") as Vector2Spinners).value)

        // After the move, (115, 66) lies over the box's transparent half, so the press places a
        // third box instead of selecting.
        act.press(115f, 66f)
        assertNotSame(box, selected, "a transparent pixel does not select")
        assertEquals(3, act.stage("back").actors.size)
    }

    @Test
    fun dragACornerOfTheSelectedStretchableActor() {
        act.choosePick("tile")
        act.chooseStage("back")
        act.press(0f, 0f)
        val tile = selected

        // (8, -8) grabs the tile's corner, so the drag stretches the tile and neither places nor
        // moves an actor.
        act.press(8f, -8f)
        act.mouse(EventType.MOUSE_DRAGGED, 20f, -30f)

        assertEquals(Vector2(20f, -30f), (tile.appearance as RepeatingGraphic).corner2)
        assertEquals(Vector2.ZERO, tile.position)
        assertEquals(1, act.stage("back").actors.size)
    }

    @Test
    fun zoom() {
        // No pick is chosen, so this press only precedes the keys, which ActFixture.key sends to
        // the focused node.
        act.press(0f, 0f)
        act.key(Key.EQUALS, control = true)
        assertTrue(act.actView.zoom > 1f)
        act.editor.button("Zoom Out").fire()
        // One zoom step in and one Zoom Out return to 1, within rounding.
        assertEquals(1f, act.actView.zoom, 0.0001f)
        act.key(Key.EQUALS, control = true)
        act.key(Key.DIGIT_0, control = true)
        // Control+0 resets the zoom, checked here on the stage view of "back".
        assertEquals(1f, act.actView.findStageView("back")!!.zoom)
    }

    @Test
    fun hintsAndPositionFollowThePointerAndSelection() {
        val hints = act.editor.find<HintsLabel>()
        val position = act.editor.find<PositionBox>()
        // Collects label texts in scene-graph order, since descendants yields each parent before
        // its children.
        fun shown() = position.descendants().filterIsInstance<Label>().map { it.text }.toList()
        assertFalse(position.visible)
        assertTrue(hints.hints.startsWith("Choose a pick and a stage"))

        act.choosePick("box")
        act.chooseStage("back")
        assertTrue(hints.hints.startsWith("[Click] to place box on back."))
        act.press(100f, 50f)
        act.key(Key.RIGHT)

        assertTrue(position.visible)
        // After placing at (100, 50) and one Right step, the readout shows the whole numbers 101
        // and 50.
        assertEquals(listOf("x: ", "101", "y: ", "50"), shown())
        assertTrue(".bold" in hints.find<Text> { it.text == "Arrows" }.styles)
    }
}
