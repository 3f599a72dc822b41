/*
 * Displays a vector position as two right-aligned rows, "x:" and "y:", each followed by the
 * coordinate truncated to a whole number. The node owns a single vertical box as its only child.
 * It delegates its preferred size to that box and stretches the box over its full bounds. It hides
 * itself while the position is null.
 */
package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.collections.ObservableList
import uk.co.ixrerix.glok.collections.asObservableList
import uk.co.ixrerix.glok.property.boilerplate.StringUnaryFunction
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.vBox
import uk.co.ixrerix.kyd.editor.grow
import uk.co.ixrerix.kyd.util.Vector2

/**
 * A widget which shows the x,y coordinates of [position].
 * If position is null, then this widget is hidden.
 */
class PositionBox() : Node() {

    val positionProperty by property<Vector2?>(null)

    var position by positionProperty

    private val box = vBox()

    override val children: ObservableList<Node> = listOf<Node>(box).asObservableList()

    init {
        style("position_box")
        claimChildren()

        visibleProperty.bindTo(positionProperty.isNotNull())

        with(box) {
            fillWidth = true
            + hBox {
                + label("x: ")
                + label("") {
                    grow()
                    alignment = Alignment.CENTER_RIGHT
                    // toInt truncates toward zero, so x = 3.7 shows "3" and -2.9 shows "-2"; a
                    // null position gives empty text.
                    textProperty.bindTo(StringUnaryFunction(positionProperty) { it?.let { pos -> "${pos.x.toInt()}" } ?: "" })
                }
            }
            + hBox {
                + label("y: ")
                + label("") {
                    grow()
                    alignment = Alignment.CENTER_RIGHT
                    textProperty.bindTo(StringUnaryFunction(positionProperty) { pos -> pos?.y?.toInt().toString() })
                }
            }
        }
    }

    override fun nodePrefWidth() = box.evalPrefWidth()

    override fun nodePrefHeight() = box.evalPrefHeight()

    override fun layoutChildren() {
        setChildBounds(box, 0f, 0f, width, height)
    }

    /**
     * The node paints nothing itself; all visible content comes from the box and its labels.
     */
    override fun draw() {
    }

}
