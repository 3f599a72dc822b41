/*
 * Lays out an EditActView above a bottom toolbar and wires the other controls to the view's
 * properties. One Actions table maps each EditActCommands key to a zoom change or a moveSelected
 * call on the view. The toolbar's zoom buttons are built from that same table, so a key and its
 * button run the same code. The hints label and position box keep no state of their own: init
 * binds them to the view's selection and pointer, so they follow every change there.
 */
package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.action.Actions
import uk.co.ixrerix.glok.collections.asObservableList
import uk.co.ixrerix.glok.control.MenuButton
import uk.co.ixrerix.glok.property.TernaryFunction
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.scene.dsl.spacer
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.toolBar
import uk.co.ixrerix.kyd.Act
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.editor.EditorSettings
import uk.co.ixrerix.kyd.editor.nodes.EditActCommands
import uk.co.ixrerix.kyd.editor.nodes.HintsLabel
import uk.co.ixrerix.kyd.editor.nodes.PositionBox
import uk.co.ixrerix.kyd.editor.nodes.VisibleMenuItem

/**
 * Edits an act: its [actView] above a toolbar of hints, zoom buttons, a menu of the stages to
 * show, and the pointer's position. The EditActCommands' keys zoom and move the selected actor.
 */
class ActEditor(val game: Game, val act: Act) : Node() {

    val actView = EditActView(game).also { it.act = act }

    private val hints = HintsLabel()

    private val positionBox = PositionBox()

    /**
     * The items are rebuilt each time the menu opens, so stages added or removed since the last
     * opening appear. Each item is bound both ways to its description's visibility, which
     * EditActView also binds its stage view to, so a toggle here shows or hides the stage.
     */
    private val stagesMenu = MenuButton("Stages").apply {
        onShowing {
            items.clear()
            for (sd in game.stageDescriptions) {
                items.add(VisibleMenuItem(sd.stageName).apply { selectedProperty.bidirectionalBind(sd.visibleProperty) })
            }
        }
    }

    private val actions = Actions().apply {
        with(EditActCommands) {
            // Zoom in and out are inverses: with a speed of 0.1, in multiplies by 1.1 and out
            // divides by 1.1, so one of each returns to the same zoom.
            ZOOM_IN { actView.zoom *= 1 + EditorSettings.scrollWheelZoomSpeed }
            ZOOM_OUT { actView.zoom /= 1 + EditorSettings.scrollWheelZoomSpeed }
            ZOOM_RESET { actView.zoom = 1f }
            // Moves are in world units, where y grows upward, so MOVE_UP adds 1 to y.
            MOVE_LEFT { actView.moveSelected(-1f, 0f) }
            MOVE_RIGHT { actView.moveSelected(1f, 0f) }
            MOVE_UP { actView.moveSelected(0f, 1f) }
            MOVE_DOWN { actView.moveSelected(0f, -1f) }
            // A jump moves JUMP (10) world units per press, ten times a plain move.
            JUMP_LEFT { actView.moveSelected(-JUMP, 0f) }
            JUMP_RIGHT { actView.moveSelected(JUMP, 0f) }
            JUMP_UP { actView.moveSelected(0f, JUMP) }
            JUMP_DOWN { actView.moveSelected(0f, -JUMP) }
        }
        attachTo(this@ActEditor)
    }

    val bottomToolbar = toolBar {
        side = Side.BOTTOM
        +hints
        +spacer()
        +stagesMenu
        // The buttons come from the actions registered above, so each button runs the same zoom
        // code as its key.
        actions.build(24) {
            +button(EditActCommands.ZOOM_OUT)
            +button(EditActCommands.ZOOM_RESET)
            +button(EditActCommands.ZOOM_IN)
        }
        +positionBox
    }

    /**
     * Only the view and the toolbar are direct children; the toolbar holds every other control.
     */
    override val children = listOf(actView, bottomToolbar).asObservableList()

    init {
        style("act_editor")
        claimChildren()
        // The binding is one way: the box shows whatever EditActView last stored, which is null
        // before any press or selection.
        positionBox.positionProperty.bindTo(actView.pointerProperty)
        // The hint is recomputed whenever the pick, the stage or the selected actor changes. With
        // a pick but no stage, it starts with the "Choose a pick and a stage" text, because
        // placing needs both, as EditActView.place checks.
        hints.hintsProperty.bindTo(
            TernaryFunction(actView.selectedPickProperty, actView.selectedStageDescriptionProperty, actView.selectedActorProperty) { pick, sd, actor ->
                val place = if (pick != null && sd != null) "[Click] to place ${pick.name} on ${sd.stageName}. " else "Choose a pick and a stage to place actors. "
                place + "[Click] an actor to select it, [Drag] to move it." +
                    if (actor != null) " [Arrows] move it, [Ctrl+Arrows] jump." else ""
            }
        )
    }

    override fun layoutChildren() {
        // The view gets everything above the bottom TOOLBAR_HEIGHT (32) pixels. At a height of
        // 500, the view spans 0 to 468 and the toolbar spans 468 to 500.
        setChildBounds(actView, 0f, 0f, width, height - TOOLBAR_HEIGHT)
        setChildBounds(bottomToolbar, 0f, height - TOOLBAR_HEIGHT, width, TOOLBAR_HEIGHT)
    }

    companion object {
        private const val JUMP = 10f
        private const val TOOLBAR_HEIGHT = 32f
    }
}
