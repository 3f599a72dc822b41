/*
 * Edits a Pose resource through form controls: four integer spinners give the rectangle of the
 * pose's graphic texture, two float properties hold the pin, and a switch holds the repeating
 * flag. The preview image is a partial texture rebuilt whenever any of the four rectangle spinners
 * changes. The preview's crosshair is bound both ways to the pin properties, so the crosshair and
 * the pin spinners always show the same point. The pose itself is only changed when updateResource
 * copies the control values back into it.
 */
package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.backend.PartialTexture
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.event.HandlerCombination
import uk.co.ixrerix.glok.property.boilerplate.FloatProperty
import uk.co.ixrerix.glok.property.boilerplate.OptionalImageBinaryFunction
import uk.co.ixrerix.glok.property.boilerplate.floatProperty
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.floatSpinner
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.information
import uk.co.ixrerix.glok.scene.dsl.intSpinner
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.meaning
import uk.co.ixrerix.glok.scene.dsl.popupMenu
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.spacer
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.switch
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.appearance.Pose
import uk.co.ixrerix.kyd.editor.Editor
import uk.co.ixrerix.kyd.editor.dialogs.NewPickDialog
import uk.co.ixrerix.kyd.editor.grow
import uk.co.ixrerix.kyd.editor.nodes.imageViewWithCrosshairs
import uk.co.ixrerix.kyd.editor.xByY
import uk.co.ixrerix.kyd.editor.xCommaY
import uk.co.ixrerix.kyd.util.Vector2
import kotlin.math.round

class PoseTab(val pose: Pose)
    : ResourceDetailsTab(pose, ResourceType.POSE) {

    // region FIELDS ============================================================
    private val pinXProperty: FloatProperty by floatProperty(pose.pin.x)
    private val pinYProperty: FloatProperty by floatProperty(pose.pin.y)

    /**
     * The rectangle spinners start from the pose's stored values, and editing them does not change
     * the pose.
     */
    private val leftField = intSpinner {
        editor.prefColumnCount = 4
        value = pose.graphicLeft
        autoUpdate = true
    }

    private val topField = intSpinner {
        editor.prefColumnCount = 4
        value = pose.graphicTop
        autoUpdate = true
    }

    private val widthField = intSpinner {
        editor.prefColumnCount = 4
        value = pose.graphicWidth
        autoUpdate = true
    }

    private val heightField = intSpinner {
        editor.prefColumnCount = 4
        value = pose.graphicHeight
        autoUpdate = true
    }

    private val repeatingSwitch = switch("") {
        selected = pose.repeating
    }

    /**
     * Left and top arrive as the function's arguments, but width and height are read inside the
     * lambda, so addDependent registers them too; without that, resizing would leave a stale
     * preview. For example, left 16, top 0, width 32 and height 32 give a 32 by 32 region starting
     * at (16, 0).
     */
    private val imageProperty =
        OptionalImageBinaryFunction(leftField.valueProperty, topField.valueProperty) { left, top ->
            PartialTexture(pose.graphic.texture, left, top, widthField.value, heightField.value)
        }.apply {
            addDependent(widthField.valueProperty)
            addDependent(heightField.valueProperty)
        }

    /**
     * Binding both crosshair coordinates to the pin properties means a change on either side
     * updates the other.
     */
    private val poseView = imageViewWithCrosshairs(imageProperty) {
        crossXProperty.bidirectionalBind(pinXProperty)
        crossYProperty.bidirectionalBind(pinYProperty)
    }

    // endregion fields

    init {
        // This init must come after the field initializers, because buildContent reads leftField,
        // poseView and the others, and Kotlin runs initializers in declaration order.
        content = build()
    }


    override fun buildContent(): Node {

        val graphic = pose.graphic

        buttonBar.meaning(ButtonMeaning.OTHER) {

            +button("Graphic…") {
                onAction {
                    Editor.openResource(graphic)
                }
            }

            +button("Add to…") {
                onAction {
                    val dialog = NewPickDialog(pose)
                    // The tab must be in a scene with a stage when clicked, or the non-null
                    // assertions throw.
                    dialog.createStage(this@PoseTab.scene!!.stage!!).show()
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

                        // The handler replaces the editor's usual popup with pin presets and
                        // consumes the event after showing the menu.
                        editor.onPopupTrigger(HandlerCombination.BEFORE) {
                            val menu = popupMenu {
                                +menuItem("Left") {
                                    onAction { pinXProperty.value = 0f }
                                }
                                +menuItem("Center") {
                                    // Kotlin's round sends halves to the even neighbour, so a
                                    // width of 33 gives 16.5, which becomes 16, while 35 gives
                                    // 17.5, which becomes 18.
                                    onAction { pinXProperty.value = round(widthField.value / 2f) }
                                }
                                +menuItem("Right") {
                                    // The right preset puts the pin at x equal to the width, the
                                    // far edge of the region.
                                    onAction { pinXProperty.value = widthField.value.toFloat() }
                                }
                            }
                            menu.show(it.sceneX, it.sceneY, scene!!.stage!!)
                            it.consume()
                        }
                    }
                    val y = floatSpinner {
                        editor.prefColumnCount = 4
                        valueProperty.bidirectionalBind(pinYProperty)

                        editor.onPopupTrigger(HandlerCombination.BEFORE) {
                            val menu = popupMenu {
                                +menuItem("Top") {
                                    onAction { pinYProperty.value = 0f }
                                }
                                +menuItem("Middle") {
                                    onAction { pinYProperty.value = round(heightField.value / 2f) }
                                }
                                +menuItem("Bottom") {
                                    onAction { pinYProperty.value = heightField.value.toFloat() }
                                }
                            }
                            menu.show(it.sceneX, it.sceneY, scene!!.stage!!)
                            it.consume()
                        }
                    }
                    right = hBox {
                        grow()
                        +xCommaY(x, y)

                        +spacer()

                        +button("Center the Pin") {
                            onAction {
                                // This button sets both pin coordinates to the same rounded half
                                // values as the Center and Middle menu items.
                                pinXProperty.value = round(widthField.value / 2f)
                                pinYProperty.value = round(heightField.value / 2f)
                            }
                        }
                    }
                    below = information("The point on the Pose's image (from the top/left) that corresponds to the Actor's position")
                }

                +row("Repeating") {
                    right =  repeatingSwitch
                }

                +row() {
                    // The preview sits in its own scroll pane capped at 300 high, so a large
                    // region scrolls instead of stretching the form.
                    below = scrollPane {
                        growPriority = 0f
                        overrideMaxHeight = 300f
                        content = poseView
                    }
                }

                +row("Show Crosshairs") {
                    right = switch {
                        // This switch only toggles crosshair visibility on the preview and is
                        // never written to the pose.
                        selectedProperty.bidirectionalBind(poseView.showCrosshairsProperty)
                    }
                }
            }
        }
    }

    /**
     * Copies every control value into the pose and always reports success by returning true.
     */
    override fun updateResource(): Boolean {

        pose.graphicLeft = leftField.value
        pose.graphicTop = topField.value
        pose.graphicWidth = widthField.value
        pose.graphicHeight = heightField.value

        // The pin is replaced with a new Vector2 built from the two pin properties, not changed in
        // place.
        pose.pin = Vector2(
            pinXProperty.value,
            pinYProperty.value
        )

        pose.repeating = repeatingSwitch.selected

        return true
    }

}
