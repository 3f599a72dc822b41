/*
 * Shows one pick of a pick group as a toggle button and keeps that button in step with a selection
 * property shared by the group's views. The button's text follows the pick's name, and its graphic
 * is an image of the pick. The pick's showLabel flag chooses which of the two is displayed. A
 * popup menu on the button offers renaming through a prompt dialog and removal from the group's
 * pick list. Selecting the button writes its pick into the shared property, and any other value in
 * that property deselects it.
 */
package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.control.PropertyToggleButton
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.dialog.promptDialog
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.OptionalNodeUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.optionalNodeProperty
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.popupMenu
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.Pick
import uk.co.ixrerix.kyd.PickGroup
import uk.co.ixrerix.kyd.editor.EditorSettings

/**
 * For each instance of Pick in a PickGroup, a PickView displays a Button (actually, a PropertyToggleButton).
 * When the button is selected, its pick is assigned to [selectedPickProperty].
 */
class PickView(val game: Game, val pickGroup: PickGroup, val pick: Pick, val selectedPickProperty: Property<Pick?>)

    : DecoratedNode<PropertyToggleButton<Pick, Property<Pick?>>>(PropertyToggleButton(selectedPickProperty, pick, pick.name)) {

    /**
     * Null while the pick shows its label, otherwise a PickImageView, through the binding made in
     * init; the inner button's graphic is bound to this property.
     */
    val graphicProperty by optionalNodeProperty(null)

    var graphic: Node?
        by graphicProperty

    init {
        style("pick_view")

        // When the label isn't shown, an image of the pick is used instead.
        graphicProperty.bindTo(
                OptionalNodeUnaryFunction(pick.showLabelProperty) {
                    if (it) {
                        null
                    } else {
                        // A new image view is built each time showLabel turns false, and it is
                        // sized square to the editor's pick icon size setting.
                        PickImageView(game, pick).apply {
                            imageWidthProperty.bindTo(EditorSettings.pickIconSizeProperty)
                            imageHeightProperty.bindTo(EditorSettings.pickIconSizeProperty)
                        }
                    }
                })

        inner.graphicProperty.bindTo(graphicProperty)
        inner.textProperty.bindTo(pick.nameProperty)
        // Only the graphic is displayed, or only the name while the pick shows its label.
        inner.contentDisplay = if (pick.showLabel) ContentDisplay.TEXT_ONLY else ContentDisplay.GRAPHIC_ONLY
        // The assignment above only sets the initial mode, so this listener switches the mode
        // again whenever showLabel changes.
        pick.showLabelProperty.addChangeListener { _, _, show -> inner.contentDisplay = if (show) ContentDisplay.TEXT_ONLY else ContentDisplay.GRAPHIC_ONLY }

        inner.onPopupTrigger { e ->
            val menu = popupMenu {
                + menuItem("Rename") {
                    onAction { renamePick() }
                }
                + Separator()
                + menuItem("Remove") {
                    onAction { remove() }
                }
            }
            // The menu opens at the trigger's scene coordinates, which requires the view to be
            // attached to a scene that has a stage.
            menu.show(e.sceneX, e.sceneY, scene!!.stage!!)
        }

        inner.selectedProperty.addChangeListener { _, _, s ->
            if (s) {
                selectedPickProperty.value = pick
            }
        }
        // With picks A and B, selecting B sets the property to B, so A's listener sees B != A and
        // clears A's button; a null value clears the button of each view.
        selectedPickProperty.addChangeListener { _, _, selectedPick ->
            if (selectedPick != pick) {
                inner.selected = false
            }
        }

        tooltipProperty.bindTo(UnaryFunction(pick.nameProperty) { TextTooltip(it) })
    }

    private fun renamePick() {
        promptDialog {
            title = "Rename"
            above = "New Name"
            text = pick.name
            show(this@PickView.scene!!.stage!!) { text ->
                if (text.isNotEmpty()) {
                    pick.name = text
                }
            }
        }
    }

    private fun remove() {
        pickGroup.picks.remove(pick)
    }
}
