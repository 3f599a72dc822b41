/*
 * A dock titled "Stages" that lists the stage descriptions of the open game and lets the user show
 * or hide each stage. Whenever gameProperty changes, the container's content is swapped between a
 * "No game open" label and the one shared list view, refilled from the new game's stage
 * descriptions. The dock's selected stage follows the list's selection through a two-way binding,
 * and each row's toggle button is bound two-way to that stage's visible property.
 */
package uk.co.ixrerix.kyd.editor.docks

import uk.co.ixrerix.glok.control.ListCell
import uk.co.ixrerix.glok.control.ListView
import uk.co.ixrerix.glok.control.ScrollBarPolicy
import uk.co.ixrerix.glok.control.SingleContainer
import uk.co.ixrerix.glok.control.SingleNodeListCell
import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.property.boilerplate.OptionalNodeUnaryFunction
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.listView
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.singleContainer
import uk.co.ixrerix.glok.scene.dsl.spacing
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.toggleButton
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.StageDescription

class StagesDock(harbour: Harbour) : Dock(ID, harbour) {

    val gameProperty by property<Game?>(null)
    val game by gameProperty

    val selectedStageDescriptionProperty by property<StageDescription?>(null)
    var selectedStageDescription by selectedStageDescriptionProperty

    private val listView = listView<StageDescription> {
        // Each row is built by cell, which pairs a visibility toggle with the stage name.
        cellFactory = { lv, sd -> cell(lv, sd) }
    }

    private val container: SingleContainer

    init {
        title = "Stages"

        container = singleContainer()

        content = scrollPane {
            // Both policies are NEVER, so the scroll pane shows no scroll bars in either
            // direction.
            hPolicy = ScrollBarPolicy.NEVER
            vPolicy = ScrollBarPolicy.NEVER

            content = container
        }

        container.contentProperty bindTo OptionalNodeUnaryFunction(gameProperty) { game ->
            if (game == null) {
                label("No game open")
            } else {
                // The same list view is reused for every game, so it must be cleared first or
                // stages from the previously open game would stay in the list.
                listView.items.clear()
                listView.items.addAll(game.stageDescriptions)
                listView
            }
        }

        // Two-way, so selecting a row updates selectedStageDescription and setting that property
        // selects the row.
        selectedStageDescriptionProperty.bidirectionalBind(listView.selection.selectedItemProperty)
    }

    private fun cell(listView: ListView<StageDescription>, sd: StageDescription): ListCell<StageDescription> =
        SingleNodeListCell(listView, sd,
            hBox {
                alignment = Alignment.CENTER_LEFT
                spacing(8)

                + toggleButton("V") {
                    style(".visible")
                    // Two-way, so pressing the button changes the stage's visibility and outside
                    // changes to visibility update the button.
                    selectedProperty.bidirectionalBind(sd.visibleProperty)
                }

                + label(sd.stageName)
            }
        )

    companion object {
        const val ID = "stages"
    }
}
