// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: containers, written from
// this project's calls. Their children follow their content; nothing is laid out or drawn.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.property.boilerplate.optionalNodeProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Orientation
import uk.co.ixrerix.glok.scene.Side

/**
 * A children list whose nodes [owner] adopts.
 */
internal fun <E : Node> MutableList<E>.asChildren(owner: Node): MutableObservableList<E> =
    asMutableObservableList().also { list -> owner.adoptFrom(list) }

/**
 * A node whose children are added with `+node`.
 */
open class Pane : Node() {
    override val children = mutableListOf<Node>().asChildren(this)

    operator fun Node.unaryPlus() {
        this@Pane.children.add(this)
    }
}

class VBox : Pane() {
    var fillWidth = false
    var spacing = 0f
}

class HBox : Pane() {
    var spacing = 0f
    var alignment = Alignment.CENTER_LEFT
}

class SplitPane : Pane() {
    var orientation = Orientation.HORIZONTAL
}

class ToolBar : Pane() {
    val items get() = children
    var side = Side.TOP
}

class BorderPane : Node() {
    val topProperty by optionalNodeProperty(null)
    var top by topProperty
    val centerProperty by optionalNodeProperty(null)
    var center by centerProperty
    val bottomProperty by optionalNodeProperty(null)
    var bottom by bottomProperty
    val leftProperty by optionalNodeProperty(null)
    var left by leftProperty
    val rightProperty by optionalNodeProperty(null)
    var right by rightProperty
    var intoCorners = true

    override val children = mutableListOf<Node>().asChildren(this).also {
        slotChildren(it, topProperty, leftProperty, centerProperty, rightProperty, bottomProperty)
    }
}

class ThreeRow : Node() {
    val leftProperty by optionalNodeProperty(null)
    var left by leftProperty
    val centerProperty by optionalNodeProperty(null)
    var center by centerProperty
    val rightProperty by optionalNodeProperty(null)
    var right by rightProperty

    override val children = mutableListOf<Node>().asChildren(this).also {
        slotChildren(it, leftProperty, centerProperty, rightProperty)
    }
}

/**
 * A container with a single [content] node.
 */
open class SingleContainer : Node() {
    val contentProperty by optionalNodeProperty(null)
    var content by contentProperty

    override val children = mutableListOf<Node>().asChildren(this).also { slotChildren(it, contentProperty) }
}

enum class ScrollBarPolicy { NEVER }

class ScrollPane : SingleContainer() {
    var fitToWidth = false
    var hPolicy: ScrollBarPolicy? = null
    var vPolicy: ScrollBarPolicy? = null
}

class TitledPane(title: String) : SingleContainer() {
    val titleProperty by stringProperty(title)
}

/**
 * A form's row: a label or node on the left, a control on the right, and nodes above and below.
 */
class FormRow : Node() {
    val leftProperty by optionalNodeProperty(null)
    var left by leftProperty
    val rightProperty by optionalNodeProperty(null)
    var right by rightProperty
    val aboveProperty by optionalNodeProperty(null)
    var above by aboveProperty
    val belowProperty by optionalNodeProperty(null)
    var below by belowProperty
    val errorsProperty by optionalNodeProperty(null)
    var errors by errorsProperty

    override val children = mutableListOf<Node>().asChildren(this).also {
        slotChildren(it, aboveProperty, leftProperty, rightProperty, errorsProperty, belowProperty)
    }
}

class FormGrid : Node() {
    val rows = mutableListOf<FormRow>().asChildren(this)
    override val children get() = rows
    var minLeftWidth = 0f

    /**
     * A row made inside the grid's block is already in it, so adding it again does nothing.
     */
    operator fun FormRow.unaryPlus() {
        if (this !in rows) rows.add(this)
    }

    operator fun Separator.unaryPlus() {
        rows.add(FormRow().also { it.above = this })
    }
}

/**
 * Gives the grids a shared left column width.
 */
fun alignFormGrids(vararg grids: FormGrid) {
    val width = grids.maxOfOrNull { it.minLeftWidth } ?: return
    grids.forEach { it.minLeftWidth = width }
}
