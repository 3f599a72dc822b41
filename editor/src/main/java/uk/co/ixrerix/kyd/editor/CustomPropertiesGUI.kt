/*
 * Builds editing controls for a Customisable's custom properties, either stacked in a vertical box
 * or laid out as rows of a form grid. Both entry points walk the same property and Custom pairs
 * and label each control with the property's bean name, or "?" when it has none.
 * createCustomPropertyNode picks the control from the property's runtime class and binds it both
 * ways, so edits go straight to the property. A property holding an Enumerable gets a choice box
 * and any other unmatched type gets a label. A non-empty about text from the Custom becomes a
 * tooltip on the control.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.FloatProperty
import uk.co.ixrerix.glok.property.boilerplate.IntProperty
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.choiceBox
import uk.co.ixrerix.glok.scene.dsl.floatSpinner
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.intSpinner
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.switch
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.scene.dsl.vBox
import uk.co.ixrerix.glok.util.log
import uk.co.ixrerix.kyd.Customisable
import uk.co.ixrerix.kyd.Enumerable
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.Vector2Property
import uk.co.ixrerix.kyd.editor.nodes.Vector2Spinners
import uk.co.ixrerix.kyd.editor.nodes.pathField
import uk.co.ixrerix.kyd.findCustomisablePropertiesWithCustom
import uk.co.ixrerix.kyd.util.Custom

internal fun createCustomPropertiesBox(customisable: Customisable, relativeToResource: Resource): Node {
    return vBox {
        style(".attributesBox")
        grow()

        for ((prop, custom) in customisable.findCustomisablePropertiesWithCustom()) {
            +attribute(prop.beanName ?: "?", createCustomPropertyNode(prop, custom, relativeToResource))
        }
    }
}

internal fun createCustomPropertiesForm(customisable: Customisable, relativeToResource: Resource): FormGrid {
    return formGrid {
        for ((prop, custom) in customisable.findCustomisablePropertiesWithCustom()) {
            +row(prop.beanName ?: "?") {
                right = createCustomPropertyNode(prop, custom, relativeToResource)
            }
        }
    }
}

private fun createCustomPropertyNode(property: Property<*>, custom: Custom, relativeToResource: Resource): Node {
    return when (property) {
        is StringProperty ->
            if (custom.isAct) {
                pathField(relativeToResource, ResourceType.ACT) {
                    grow()
                    pathProperty.bidirectionalBind(property)
                }
            } else {
                textField("") {
                    grow()
                    textProperty.bidirectionalBind(property)
                }
            }

        is FloatProperty -> floatSpinner(0f) {
            editor.prefColumnCount = 7
            valueProperty.bidirectionalBind(property)
        }

        is IntProperty -> intSpinner(0) {
            editor.prefColumnCount = 7
            valueProperty.bidirectionalBind(property)
        }

        is BooleanProperty -> {
            switch("") {
                selectedProperty.bidirectionalBind(property)
            }
        }

        is Vector2Property -> Vector2Spinners(property)

        else -> {

            val value = property.value

            // The choices come from the property's current value, so a choice box is only built
            // when the property already holds an Enumerable; a null value falls through to the
            // label.
            if (value is Enumerable<*>) {

                choiceBox {

                    items.addAll(value.enumerateValues())

                    // The converter lambda's own parameter shadows the outer value here; a null
                    // item shows "<Select>".
                    converter = { value -> value?.name ?: "<Select>" }

                    // The current value is selected before the listener is attached, so this first
                    // selection is not written back into the property.
                    selection.selectedItem = value

                    selection.selectedItemProperty.addChangeListener { _, _, chosenValue ->
                        if (chosenValue != null) {
                            // At runtime the cast checks only for Property, so a value the
                            // property rejects shows up as an exception from the setter, which is
                            // logged and not rethrown.
                            try {
                                (property as Property<Enumerable<*>>).value = chosenValue
                            } catch (e: Exception) {
                                log.error("Failed to set Enumerable '${chosenValue.name}' (custom property '${property.beanName}')")
                            }
                        }
                    }
                }

            } else {
                // Can't display this property. E.g. an obscure custom property type
                label("<Unknown Property Type for ${property.beanName}")
            }
        }

    }.apply {
        // Runs on whichever node the branches above returned, the fallback label included.
        if (custom.about.isNotEmpty()) {
            tooltip = TextTooltip(custom.about)
        }
    }
}
