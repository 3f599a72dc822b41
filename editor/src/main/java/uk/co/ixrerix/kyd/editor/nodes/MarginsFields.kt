/*
 * Edits a Margins value through four FloatSpinners placed on the four sides of a BorderPane, with
 * an empty pane in the center. Each spinner starts at the matching margin. A change to any spinner
 * replaces value with a new Margins built from all four spinners. Nothing here listens to
 * valueProperty, so setting value directly leaves the spinners unchanged.
 */
package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.control.BorderPane
import uk.co.ixrerix.glok.control.FloatSpinner
import uk.co.ixrerix.glok.control.WrappedNode
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.invalidationListener
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.dsl.floatSpinner
import uk.co.ixrerix.glok.scene.dsl.pane
import uk.co.ixrerix.kyd.appearance.Margins

class MarginsFields(margins: Margins) : WrappedNode<BorderPane>(BorderPane()) {

    /**
     * Each spinner's text editor asks for room for 5 characters.
     */
    private val topSpinner: FloatSpinner = floatSpinner(margins.top) {
        editor.prefColumnCount = 5
    }

    private val rightSpinner: FloatSpinner = floatSpinner(margins.right) {
        editor.prefColumnCount = 5
    }

    private val bottomSpinner: FloatSpinner = floatSpinner(margins.bottom) {
        editor.prefColumnCount = 5
    }

    private val leftSpinner: FloatSpinner = floatSpinner(margins.left) {
        editor.prefColumnCount = 5
    }

    val valueProperty: SimpleProperty<Margins> by property(margins)
    var value by valueProperty

    /**
     * One listener is shared by all four spinners. It passes the values in top, right, bottom,
     * left order to match the Margins constructor.
     */
    private val listener = invalidationListener {
        value = Margins(topSpinner.value, rightSpinner.value, bottomSpinner.value, leftSpinner.value)
    }

    init {
        with(inner) {
            intoCorners = false
            top = topSpinner
            right = rightSpinner
            bottom = bottomSpinner
            left = leftSpinner
            // The empty center pane has a preferred width of 80, which separates the left and
            // right spinners.
            center = pane { overridePrefWidth = 80f }
        }
        listOf(topSpinner, rightSpinner, bottomSpinner, leftSpinner).forEach { spinner ->
            spinner.valueProperty.addListener(listener)
        }
    }

}

/**
 * Builds the fields and runs the optional block on them, for use in the scene DSL.
 */
fun marginsFields(margins: Margins, block: (MarginsFields.() -> Unit)? = null) : MarginsFields {
    val marginsFields = MarginsFields(margins)
    if (block != null) marginsFields.block()
    return marginsFields
}
