/*
 * An editor tab for a nine-patch resource. Spinners hold working copies of its source rectangle,
 * pin and margins, and a preview view shows the matching slice of the graphic's texture. The
 * preview image is rebuilt from the four rectangle spinners. The preview's crosshair is bound both
 * ways to the pin properties, and its margins follow the margin fields, so edits appear at once.
 * The resource itself is only changed when updateResource copies the edited values back.
 * buildContent adds buttons for opening the source graphic and the "Add to…" dialog, then lays out
 * the form.
 */
package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.backend.PartialTexture
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.event.HandlerCombination
import uk.co.ixrerix.glok.property.boilerplate.OptionalImageBinaryFunction
import uk.co.ixrerix.glok.property.boilerplate.floatProperty
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.floatSpinner
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.information
import uk.co.ixrerix.glok.scene.dsl.intSpinner
import uk.co.ixrerix.glok.scene.dsl.meaning
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.popupMenu
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.spacer
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.switch
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.appearance.NinePatch
import uk.co.ixrerix.kyd.editor.Editor
import uk.co.ixrerix.kyd.editor.dialogs.NewPickDialog
import uk.co.ixrerix.kyd.editor.grow
import uk.co.ixrerix.kyd.editor.nodes.NinePatchView
import uk.co.ixrerix.kyd.editor.nodes.marginsFields
import uk.co.ixrerix.kyd.editor.xByY
import uk.co.ixrerix.kyd.editor.xCommaY
import uk.co.ixrerix.kyd.util.Vector2
import kotlin.math.round

class NinePatchTab(val ninePatch: NinePatch)
    : ResourceDetailsTab(ninePatch, ResourceType.NINE_PATCH) {

    /**
     * The pin is split into two float properties so that the spinners and the preview crosshair
     * can each bind to one axis. Both start from the resource's stored pin.
     */
    private val pinXProperty by floatProperty(ninePatch.pin.x)
    private val pinYProperty by floatProperty(ninePatch.pin.y)

    /**
     * The four rectangle spinners start from the resource's stored graphic region. Their values
     * feed the preview image and are written back in updateResource.
     */
    private val leftField = intSpinner {
        editor.prefColumnCount = 4
        value = ninePatch.graphicLeft
        autoUpdate = true
    }
    private val topField = intSpinner {
        editor.prefColumnCount = 4
        value = ninePatch.graphicTop
        autoUpdate = true
    }
    private val widthField = intSpinner {
        editor.prefColumnCount = 4
        value = ninePatch.graphicWidth
        autoUpdate = true
    }

    private val heightField = intSpinner {
        editor.prefColumnCount = 4
        value = ninePatch.graphicHeight
        autoUpdate = true
    }

    private val marginsFields = marginsFields(ninePatch.margins)

    /**
     * Only left and top are inputs of the function. Width and height are read inside the lambda,
     * so they are added as dependents below, which makes a size change recompute the texture too.
     * Example: left 10, top 20, width 32, height 16 gives a 32×16 region of the texture starting
     * at (10, 20).
     */
    private val imageProperty = OptionalImageBinaryFunction(
        leftField.valueProperty,
        topField.valueProperty,
        { left, top ->
            PartialTexture(ninePatch.graphic.texture, left, top, widthField.value, heightField.value)
        }
    ).apply {
        addDependent(widthField.valueProperty)
        addDependent(heightField.valueProperty)
    }

    /**
     * The crosshair binds both ways, so dragging it updates the pin spinners and typing a pin
     * moves it. The margins bind one way, from the fields to the view.
     */
    private val ninePatchView = NinePatchView(imageProperty).apply {
        crossXProperty.bidirectionalBind(pinXProperty)
        crossYProperty.bidirectionalBind(pinYProperty)
        marginsProperty.bindTo(marginsFields.valueProperty)
    }


    /**
     * This block sits below the field declarations because Kotlin runs initializers in source
     * order, so the spinners and view exist before the content built from them.
     */
    init {
        content = build()
    }

    override fun buildContent(): Node {
        // The graphic is captured once, when the content is built, so the button opens whichever
        // graphic the nine-patch had at that moment.
        val graphic = ninePatch.graphic
        buttonBar.meaning(ButtonMeaning.OTHER) {
            +button("Graphic…") {
                onAction {
                    Editor.openResource(graphic)
                }
            }
            +button("Add to…") {
                onAction {
                    val dialog = NewPickDialog(ninePatch)
                    // The dialog is owned by the stage showing this tab. The scene and stage must
                    // both be non-null here, or the !! throws.
                    dialog.createStage(this@NinePatchTab.scene!!.stage!!).show()
                }
            }
        }

        return scrollPane {
            content = formGrid {
                style(".detailsForm")

                +row("Top Left") {
                    right = xCommaY(leftField, topField)
                }
                +row("Size") {
                    right = xByY(widthField, heightField)
                }
                +row("Pin") {
                    val x = floatSpinner {
                        editor.prefColumnCount = 4
                        valueProperty.bidirectionalBind(pinXProperty)
                        // The handler is registered with BEFORE, and the event is consumed after
                        // the menu is shown, so this preset menu handles the popup trigger and the
                        // event goes no further.
                        editor.onPopupTrigger(HandlerCombination.BEFORE) { event ->
                            popupMenu {
                                +menuItem("Left") {
                                    onAction {
                                        pinXProperty.value = 0f
                                    }
                                }
                                +menuItem("Center") {
                                    onAction {
                                        // kotlin.math.round rounds halves to even: a width of 32
                                        // gives 16, and a width of 33 also gives 16, since 16.5
                                        // rounds to 16.
                                        pinXProperty.value = round(widthField.value / 2f)
                                    }
                                }
                                +menuItem("Right") {
                                    onAction {
                                        // Right uses the full width, not width minus one, so the
                                        // pin sits on the far edge of the image.
                                        pinXProperty.value = widthField.value.toFloat()
                                    }
                                }

                            }.show(event.sceneX, event.sceneY, scene!!.stage!!)
                            event.consume()
                        }
                    }
                    val y = floatSpinner {
                        editor.prefColumnCount = 4
                        valueProperty.bidirectionalBind(pinYProperty)
                        editor.onPopupTrigger(HandlerCombination.BEFORE) { event ->
                            popupMenu {
                                +menuItem("Top") {
                                    onAction {
                                        pinYProperty.value = 0f
                                    }
                                }
                                +menuItem("Middle") {
                                    onAction {
                                        // Same rounding as Center: a height of 15 gives round(7.5)
                                        // = 8.
                                        pinYProperty.value = round(heightField.value / 2f)
                                    }
                                }
                                +menuItem("Bottom") {
                                    onAction {
                                        // Bottom uses the full height, placing the pin on the
                                        // lower edge.
                                        pinYProperty.value = heightField.value.toFloat()
                                    }
                                }

                            }.show(event.sceneX, event.sceneY, scene!!.stage!!)
                            event.consume()
                        }
                    }
                    right = hBox {
                        grow()
                        +xCommaY(x, y)
                        +spacer()
                        +button("Center the Pin") {
                            // Both axes get the same half-to-even rounding as the Center and
                            // Middle presets.
                            onAction {
                                pinXProperty.value = round(widthField.value / 2f)
                                pinYProperty.value = round(heightField.value / 2f)
                            }
                        }
                    }
                    below = information("The point on the Pose's image (from the top/left) that corresponds to the Actor's position")
                }
                +row("Margins") {
                    right = marginsFields
                }
                +row { // The image
                    // A grow priority of zero and a 300-pixel height cap keep the preview from
                    // taking over the form. A taller image scrolls inside this pane instead.
                    below = scrollPane {
                        growPriority = 0f
                        overrideMaxHeight = 300f

                        content = ninePatchView
                    }
                }
                +row("Show Crosshairs") {
                    right = switch {
                        // This changes only what the preview shows; updateResource does not store
                        // it.
                        selectedProperty.bidirectionalBind(ninePatchView.showCrosshairsProperty)
                    }
                }

            }
        }
    }

    /**
     * The edited values are copied into the resource, with the pin rebuilt as a new Vector2 from
     * the two axis properties. No range checks are made, so values are stored as the spinners hold
     * them, and true is returned every time.
     */
    override fun updateResource(): Boolean {
        ninePatch.graphicLeft = leftField.value
        ninePatch.graphicTop = topField.value
        ninePatch.graphicWidth = widthField.value
        ninePatch.graphicHeight = heightField.value
        ninePatch.pin = Vector2(pinXProperty.value, pinYProperty.value)
        ninePatch.margins = marginsFields.value
        return true
    }

}
