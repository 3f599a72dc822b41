/*
 * Each of four private FormGrid extensions adds a row whose control is bound both ways to one
 * EditorSettings property. The control is chosen by the property's type: a colour button with hex
 * text, a float spinner, a switch or a text field. Because the binding runs both ways, a control
 * also shows a value that was set elsewhere.
 */
package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.ColorProperty
import uk.co.ixrerix.glok.property.boilerplate.FloatProperty
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.scene.dsl.borderPane
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.buttonBar
import uk.co.ixrerix.glok.scene.dsl.colorButton
import uk.co.ixrerix.glok.scene.dsl.floatSpinner
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.meaning
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.switch
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.kyd.editor.EditorSettings
import uk.co.ixrerix.kyd.editor.withHexText

/**
 * Edits every editor setting; the changes take effect at once, and Save keeps them for the next
 * start.
 */
class SettingsTab : Tab("Settings") {

    init {
        content = borderPane {
            center = scrollPane {
                content = formGrid {
                    style(".detailsForm")
                    with(EditorSettings) {
                        color("Axis Color", axisColorProperty)
                        color("Stage Boundary Color", stageBoundaryColorProperty)
                        color("Corner Fill Color", cornerFillColorProperty)
                        color("Corner Stroke Color", cornerStrokeColorProperty)
                        // The third argument is the spinner's minimum and the optional fourth is
                        // its maximum. With corner size at least 1, each corner square drawn by
                        // EditActView is at least one pixel wide.
                        float("Corner Size", cornerSizeProperty, 1f)
                        float("Corner Stroke Thickness", cornerStrokeThicknessProperty, 0f)
                        // The threshold is limited to 0..1. actorAt hits a pixel only when its
                        // alpha is above the threshold, so at 0 any pixel that is not fully
                        // transparent hits.
                        float("Alpha Threshold", alphaThresholdProperty, 0f, 1f)
                        float("Scroll Wheel Pan Speed", scrollWheelPanSpeedProperty, 0f)
                        // A zoom speed of 0 makes each zoom step multiply or divide by 1, so the
                        // zoom keys and buttons then do nothing.
                        float("Scroll Wheel Zoom Speed", scrollWheelZoomSpeedProperty, 0f)
                        float("Pick Icon Size", pickIconSizeProperty, 8f)
                        boolean("Show Menu Bar", showMenuBarProperty)
                        boolean("Show Rulers", showRulersProperty)
                        boolean("Show Breadcrumbs", showBreadcrumbsProperty)
                        string("Image Application", imageAppProperty)
                        string("SVG Application", svgAppProperty)
                    }
                }
            }
            // Save is the only button. Since every control already writes its setting, Save only
            // persists the settings through EditorSettings.save.
            bottom = buttonBar().apply {
                meaning(ButtonMeaning.APPLY) {
                    +button("Save") {
                        defaultButton = true
                        onAction { EditorSettings.save() }
                    }
                }
            }
        }
    }

    private fun FormGrid.color(label: String, property: ColorProperty) = row(label) {
        right = colorButton {
            isChooseAlpha = true
            colorProperty.bidirectionalBind(property)
        }.withHexText()
    }

    /**
     * Because max defaults to Float.MAX_VALUE, a call with one bound sets only a minimum. The
     * spinner starts at the property's current value before the binding takes over.
     */
    private fun FormGrid.float(label: String, property: FloatProperty, min: Float, max: Float = Float.MAX_VALUE) = row(label) {
        right = floatSpinner(property.value) {
            this.min = min
            this.max = max
            valueProperty.bidirectionalBind(property)
        }
    }

    private fun FormGrid.boolean(label: String, property: BooleanProperty) = row(label) {
        right = switch { selectedProperty.bidirectionalBind(property) }
    }

    private fun FormGrid.string(label: String, property: StringProperty) = row(label) {
        // The field starts with the current text, and the binding then keeps the field and the
        // setting in step both ways.
        right = textField(property.value) { textProperty.bidirectionalBind(property) }
    }
}
