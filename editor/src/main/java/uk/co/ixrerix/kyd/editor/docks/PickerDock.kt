/*
 * Lists the open game's pick groups in a dock. The content is rebound to gameProperty: null shows
 * a label, and a game shows a scroll pane. That pane's box rebuilds itself whenever the group list
 * changes, or the pick list of any group it has shown. Each group row toggles its own expansion.
 * Every PickView is handed the same selectedPickProperty, so a single selection spans all groups.
 * The Add buttons hand off to PicksTab with the dock's stage.
 */
package uk.co.ixrerix.kyd.editor.docks

import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.styleIf
import uk.co.ixrerix.glok.scene.dsl.vBox
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.Pick
import uk.co.ixrerix.kyd.PickGroup
import uk.co.ixrerix.kyd.editor.editorIcons
import uk.co.ixrerix.kyd.editor.nodes.PickView
import uk.co.ixrerix.kyd.editor.tabs.PicksTab

/**
 * Shows the game's pick groups, each a section that expands and contracts, holding a [PickView]
 * for each of its picks. Choosing one sets [selectedPick].
 */
class PickerDock(harbour: Harbour) : Dock(ID, harbour) {

    /**
     * Only the property can be set from outside; game is a read-only view of it.
     */
    val gameProperty by property<Game?>(null)
    val game by gameProperty

    val selectedPickProperty by property<Pick?>(null)
    var selectedPick by selectedPickProperty

    init {
        title = "Picker"
        contentProperty.bindTo(UnaryFunction(gameProperty) { game ->
            if (game == null) label("No game open") else scrollPane { content = groupsBox(game) }
        })
    }

    /**
     * Rebuilt when the game's groups, or the picks of one of them, change.
     */
    private fun groupsBox(game: Game): Node = vBox {
        fillWidth = true
        // Holds the groups that already have a picks listener. Without this set, every rebuild
        // would add another listener to each group, and one change would set off several rebuilds.
        val watched = mutableSetOf<PickGroup>()
        fun rebuild() {
            children.clear()
            for (group in game.pickGroups) {
                if (watched.add(group)) group.picks.addChangeListener { rebuild() }
                +groupView(game, group)
            }
            +hBox {
                +button("Add Group") {
                    graphic = ImageView(editorIcons["add"])
                    // scene!!.stage!! expects the button to be on a shown stage when it is
                    // clicked.
                    onAction { PicksTab.onNewPickGroup(game, scene!!.stage!!) }
                }
            }
        }
        game.pickGroups.addChangeListener { rebuild() }
        rebuild()
    }

    private fun groupView(game: Game, group: PickGroup): Node = vBox {
        style("pick_group_view")
        fillWidth = true
        // Sets exactly one of the two pseudo-styles from group.expanded. It runs now and again on
        // every change.
        fun expandedStyles() {
            styleIf(group.expanded, ":expanded")
            styleIf(!group.expanded, ":contracted")
        }
        group.expandedProperty.addListener { expandedStyles() }
        expandedStyles()

        +hBox {
            +button("") {
                style(".title")
                textProperty.bindTo(group.nameProperty)
                contentDisplay = ContentDisplay.LEFT
                onAction { group.expanded = !group.expanded }
            }
            +button("Add Pick") {
                graphic = ImageView(editorIcons["add"])
                contentDisplay = ContentDisplay.GRAPHIC_ONLY
                onAction { PicksTab.onNewPick(game, group, scene!!.stage!!) }
            }
        }
        +hBox {
            visibleProperty.bindTo(group.expandedProperty)
            // Picks are read once here. Changes to group.picks reach this view through the rebuild
            // in groupsBox.
            for (pick in group.picks) {
                +PickView(game, group, pick, selectedPickProperty)
            }
        }
    }

    companion object {
        const val ID = "picker"
    }
}
