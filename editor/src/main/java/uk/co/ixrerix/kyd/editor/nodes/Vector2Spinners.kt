/*
 * Edits a Vector2 with two float spinners laid out in a row, with a comma between them, and keeps
 * valueProperty and the spinners in step both ways. A change to either spinner rebuilds value from
 * both spinner values. A change to value pushes its x and y back into whichever spinner differs.
 */
package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.control.ThreeRow
import uk.co.ixrerix.glok.control.WrappedNode
import uk.co.ixrerix.glok.property.invalidationListener
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.dsl.floatSpinner
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.kyd.Vector2Property
import uk.co.ixrerix.kyd.util.Vector2
import uk.co.ixrerix.kyd.vector2Property

class Vector2Spinners(initialValue: Vector2)
    : WrappedNode<ThreeRow>(ThreeRow()) {

    val valueProperty by vector2Property(initialValue)
    var value by valueProperty

    private val xSpinner = floatSpinner(initialValue.x) {
        editor.prefColumnCount = 5
        autoUpdate = true
    }

    private val ySpinner = floatSpinner(initialValue.y) {
        editor.prefColumnCount = 5
        autoUpdate = true
    }

    /**
     * Runs when either spinner changes. The inequality check stops a new Vector2 being set when
     * value already matches, which would otherwise loop back through the value change listener
     * below.
     */
    private val spinnerValueListener = invalidationListener {
        if (value.x != xSpinner.value || value.y != ySpinner.value) {
            value = Vector2(xSpinner.value, ySpinner.value)
        }
    }

    init {
        xSpinner.valueProperty.addListener(spinnerValueListener)
        ySpinner.valueProperty.addListener(spinnerValueListener)
        valueProperty.addChangeListener { _, _, newPosition ->
            val x = newPosition.x
            val y = newPosition.y
            if (xSpinner.value != x) {
                xSpinner.value = x
            }
            if (ySpinner.value != y) {
                ySpinner.value = y
            }
        }

        inner.apply {
            overridePrefWidth = 200f
            left = xSpinner
            center = label(",") {
                alignment = Alignment.BOTTOM_CENTER
                overridePrefWidth = 20f
            }
            right = ySpinner
        }
    }

    /**
     * Starts from the property's current value, then binds both ways so edits flow to and from the
     * given property.
     */
    constructor(property: Vector2Property) : this(property.value) {
        valueProperty.bidirectionalBind(property)
    }
}
