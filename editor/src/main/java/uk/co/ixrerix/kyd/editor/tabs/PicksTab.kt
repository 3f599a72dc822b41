/*
 * A tab for editing a game's picks, which are organised into pick groups. The toolbar choice box
 * picks a group, and its value rebuilds a list view of that group's picks. The list's selection is
 * bound both ways to pickProperty, whose changes rebuild a details form bound directly to that
 * pick's properties. The init block must run after the listeners are registered, resetting the
 * selection so they fire once. Companion functions create groups and picks through dialogs and can
 * be used without a tab instance.
 */
package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.control.SingleNodeListCell
import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.dialog.promptDialog
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Orientation
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.scene.dsl.borderPane
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.choiceBox
import uk.co.ixrerix.glok.scene.dsl.colorButton
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.listView
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.popupMenu
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.singleContainer
import uk.co.ixrerix.glok.scene.dsl.spacer
import uk.co.ixrerix.glok.scene.dsl.splitPane
import uk.co.ixrerix.glok.scene.dsl.subMenu
import uk.co.ixrerix.glok.scene.dsl.switch
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.scene.dsl.toolBar
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.Pick
import uk.co.ixrerix.kyd.PickGroup
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.editor.dialogs.NewPickDialog
import uk.co.ixrerix.kyd.editor.editorIcons
import uk.co.ixrerix.kyd.editor.nodes.pathField
import uk.co.ixrerix.kyd.editor.withHexText

class PicksTab(val game: Game) : Tab("Picks") {

    /**
     * Shows "<Select>" for a null item. The starting value is the first group, or null when the
     * game has none.
     */
    private val pickGroupChoice = choiceBox(game.pickGroups) {
        converter = { pickGroup -> pickGroup?.name ?: "<Select>" }
        value = game.pickGroups.firstOrNull()
    }

    /**
     * Read-only view of the selected group; null while nothing is selected.
     */
    private val pickGroup by pickGroupChoice.selection.selectedItemProperty

    /**
     * Holds the pick being edited. It is shared by the list selection, through a two-way binding,
     * and by the details pane listener.
     */
    private val pickProperty by property<Pick?>(null)
    private var pick by pickProperty


    init {
        content = borderPane {

            top = toolBar {
                +pickGroupChoice
                +button("Add Group") {
                    contentDisplay = ContentDisplay.LEFT
                    graphic = ImageView(editorIcons["add"])
                    onAction {
                        // The post callback selects the new group, which in turn rebuilds the pick
                        // list through the value listener.
                        onNewPickGroup(game, scene!!.stage!!) {
                            pickGroupChoice.selection.selectedItem = it
                        }
                    }
                }
                +button("Add Pick") {
                    contentDisplay = ContentDisplay.LEFT
                    // Stays disabled while no group is selected; the let below guards the same
                    // case again.
                    disabledProperty bindTo pickGroupChoice.selection.selectedItemProperty.isNull()

                    graphic = ImageView(editorIcons["add"])
                    onAction {
                        pickGroup?.let { onNewPick(game, it, scene!!.stage!!) }
                    }
                }
            }


            center = splitPane {
                orientation = Orientation.VERTICAL

                +singleContainer {
                    // Each group change replaces the whole list view, and a null group leaves the
                    // pane empty.
                    pickGroupChoice.valueProperty.addChangeListener { _, _, pickGroup ->
                        content = pickGroup?.let { pickGroup_ ->

                            listView(pickGroup_.picks) {
                                isCanReorder = true
                                // Selecting a row sets pick, and setting pick selects the matching
                                // row in the current list.
                                selection.selectedItemProperty bidirectionalBind pickProperty
                                cellFactory = { list, pick_ ->
                                    SingleNodeListCell(list, pick_, hBox {
                                        +label("") {
                                            textProperty bindTo pick_.nameProperty
                                        }
                                        +spacer()
                                        +label("") {
                                            textProperty bindTo pick_.resourcePathProperty
                                        }
                                        // The popup receives the group captured when this list was
                                        // built, so Move and Delete act on that group.
                                        onPopupTrigger { pickPopupTrigger(it, pickGroup_, pick_) }
                                    })
                                }
                            }
                        }
                    }
                }

                +singleContainer {
                    // A new details form is built for every pick change; null clears the pane.
                    pickProperty.addChangeListener { _, _, pick ->
                        content = pick?.let {
                            buildPickDetails(it)
                        }
                    }
                }

            }
        }

        // Call the listener to populated the initial data.
        pickGroupChoice.selection.selectedItem = null
        // The value was already the first group before the listeners existed, so reassigning it
        // directly would not count as a change. Going through null forces the listeners to run.
        pickGroupChoice.selection.selectedItem = game.pickGroups.firstOrNull()
    }


    private fun pickPopupTrigger(event: MouseEvent, pickGroup: PickGroup, pick: Pick) {

        val popupMenu = popupMenu {

            +subMenu("Move To") {
                game.pickGroups.forEach { targetGroup ->
                    +menuItem(targetGroup.name) {
                        // Moving into its own group would only remove and re-add the pick, so that
                        // entry is disabled.
                        disabled = targetGroup === pickGroup
                        onAction {
                            // The same Pick object is moved, so bindings held on it stay attached.
                            pickGroup.picks.remove(pick)
                            targetGroup.picks.add(pick)
                        }
                    }
                }
            }
            +subMenu("Copy To") {
                game.pickGroups.forEach { targetGroup ->
                    +menuItem(targetGroup.name) {
                        disabled = targetGroup === pickGroup
                        onAction {
                            // The copy is a separate instance in the target group, and the source
                            // group is left unchanged.
                            targetGroup.picks.add(pick.copy())
                        }
                    }
                }
            }

            +Separator()
            +menuItem("Delete") {
                onAction { pickGroup.picks.remove(pick) }
            }
        }

        // Opens at the scene coordinates of the triggering mouse event.
        popupMenu.show(event.sceneX, event.sceneY, scene!!.stage!!)
    }

    /**
     * Every field writes straight into the pick, and the list labels bound to nameProperty and
     * resourcePathProperty update with it.
     */
    private fun buildPickDetails(pick: Pick): Node = scrollPane {
        content = formGrid {
            +row("Pick Name") {
                right = textField("") {
                    textProperty bidirectionalBind pick.nameProperty
                }
            }
            +row("Role / Appearance") {
                // Limits the chosen path to these five resource types.
                right = pathField(
                        game,
                        ResourceType.ROLE, ResourceType.GRAPHIC, ResourceType.POSE, ResourceType.NINE_PATCH, ResourceType.FONT
                ) {
                    pathProperty bidirectionalBind pick.resourcePathProperty
                }

            }
            +row("Tint") {
                right = colorButton {

                    // Lets the tint carry transparency as well as colour.
                    isChooseAlpha = true
                    colorProperty bidirectionalBind pick.tintProperty

                }.withHexText()
            }
            +row("Show Label") {
                right = switch("") {
                    selectedProperty bidirectionalBind pick.showLabelProperty
                }
            }

        }
    }

    companion object {
        /**
         * Adds a group only when the entered name is non-empty, and post runs only in that case.
         * Duplicate names are not checked, so two groups can share a name.
         */
        fun onNewPickGroup(game: Game, parentStage: Stage, post: ((PickGroup) -> Unit)? = null) {
            promptDialog {
                title = "New Group"
                above = "Name"

                show(parentStage) { name ->
                    if (name.isNotEmpty()) {
                        val pickGroup = PickGroup(name)
                        game.pickGroups.add(pickGroup)
                        post?.invoke(pickGroup)
                    }
                }
            }
        }

        fun onNewPick(game: Game, pickGroup: PickGroup, parentStage: Stage) {
            // Creates the dialog's stage with parentStage as its parent and shows it.
            NewPickDialog(game, pickGroup).createStage(parentStage).show()
        }
    }

}
