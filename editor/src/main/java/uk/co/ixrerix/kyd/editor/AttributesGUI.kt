/*
 * Builds one editing control for a named attribute, choosing a path picker, text field, float or
 * int spinner, switch or pair of float spinners from the attribute's type. Each control puts a new
 * AttributeValue into the shared map under the same name on every change, so the map holds the
 * latest edit rather than av. The value is cast to the type's Kotlin class, so a value that
 * doesn't match its declared type throws ClassCastException while building.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.floatSpinner
import uk.co.ixrerix.glok.scene.dsl.intSpinner
import uk.co.ixrerix.glok.scene.dsl.switch
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.kyd.AttributeMeaning
import uk.co.ixrerix.kyd.AttributeType
import uk.co.ixrerix.kyd.AttributeValue
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.editor.nodes.pathField
import uk.co.ixrerix.kyd.util.Vector2

internal fun createAttributeNode(map: MutableMap<String, AttributeValue>, name: String, av: AttributeValue, game: Game): Node {
    return when (av.type) {

        AttributeType.STRING -> {
            // Only strings with the ACT meaning get a path picker limited to ACT resources; any
            // other string is edited as free text.
            if (av.meaning === AttributeMeaning.ACT) {
                pathField(game, ResourceType.ACT) {
                    grow()
                    path = av.value as String
                    // The ACT meaning is passed on so the stored replacement still takes this
                    // path-picker branch if it is given to this function again.
                    pathProperty.addChangeListener { _, _, path -> map[name] = AttributeValue(path, AttributeMeaning.ACT) }
                }
            } else {
                textField(av.value as String) {
                    grow()
                    textProperty.addChangeListener { _, _, text ->
                        map[name] = AttributeValue(text)
                    }
                }
            }
        }

        AttributeType.FLOAT -> floatSpinner(av.value as Float) {
            autoUpdate = true
            editor.prefColumnCount = 7
            valueProperty.addChangeListener { _, _, newValue ->
                map[name] = AttributeValue(newValue)
            }
        }

        AttributeType.INT -> intSpinner(av.value as Int) {
            autoUpdate = true
            editor.prefColumnCount = 7
            valueProperty.addChangeListener { _, _, newValue ->
                map[name] = AttributeValue(newValue)
            }
        }

        AttributeType.BOOLEAN -> {

            switch("") {
                selected = av.value as Boolean
                selectedProperty.addChangeListener { _, _, newValue ->
                    map[name] = AttributeValue(newValue)
                }
            }
        }

        AttributeType.VECTOR2 -> {
            val vec = av.value as Vector2

            val xSpinner = floatSpinner(vec.x) {
                autoUpdate = true
                editor.prefColumnCount = 7
            }
            val ySpinner = floatSpinner(vec.y) {
                autoUpdate = true
                editor.prefColumnCount = 7
            }

            // Each listener reads the other spinner's current value, so changing x from 1 to 2
            // while y shows 5 stores Vector2(2, 5) and the untouched component is kept.
            xSpinner.valueProperty.addChangeListener { _, _, newValue ->
                map[name] = AttributeValue(Vector2(newValue, ySpinner.value))
            }
            ySpinner.valueProperty.addChangeListener { _, _, newValue ->
                map[name] = AttributeValue(Vector2(xSpinner.value, newValue))
            }

            xCommaY(xSpinner, ySpinner)
        }

    }
}
