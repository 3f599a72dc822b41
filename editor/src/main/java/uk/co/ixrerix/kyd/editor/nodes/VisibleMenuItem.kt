/*
 * Lays out a toggle button and a label in a horizontal box that fills the whole menu item. The
 * selected and text properties are exposed straight from the button's and label's own properties.
 */
package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.collections.asObservableList
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.MenuItemBase
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.toggleButton

/**
 * A menu item made of a toggle button and a label, used to choose whether something is visible.
 */
class VisibleMenuItem(text: String) : MenuItemBase() {

    private val label = Label(text)

    private val toggleButton = toggleButton("") {
        style(".visible")
        // Flips the selection itself and consumes the click, so the event goes no further.
        onMouseClicked { selected = !selected; it.consume() }
    }

    private val hBox = hBox {
        style(".hBox")
        alignment = Alignment.CENTER_LEFT
        +toggleButton
        +label
    }

    val selectedProperty = toggleButton.selectedProperty
    var selected by selectedProperty

    val textProperty = label.textProperty
    var text by textProperty

    override val children = listOf(hBox).asObservableList()

    init {
        style("visible_menu_item")
        claimChildren()
    }

    override fun nodePrefWidth() = hBox.nodePrefWidth()

    override fun nodePrefHeight() = hBox.nodePrefHeight()

    /**
     * The single hBox is given the item's full bounds, and the preferred sizes above are taken
     * from it.
     */
    override fun layoutChildren() {
        setChildBounds(hBox, 0f, 0f, width, height)
    }

}
